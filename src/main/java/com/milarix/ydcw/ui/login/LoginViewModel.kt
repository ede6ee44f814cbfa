package com.milarix.ydcw.ui.login

import java.security.SecureRandom

private val secureRandom = SecureRandom()

/**
 * Builds a string of [len] characters picked at random from a fixed alphabet.
 */
fun randomStr(len: Int = 32): String =
    (1..len).joinToString("") {
        "ABCDEFGHJKMNPQRSTWXYZabcdefhijkmnprstwxyz2345678"[secureRandom.nextInt("ABCDEFGHJKMNPQRSTWXYZabcdefhijkmnprstwxyz2345678".length)].toString()
    }

/**
 * Counts the set bits in the low byte of every character of [str].
 */
fun checkParity(str: String): Int {
    var parity = 0
    for (ch in str) {
        // Only the low byte counts: 'A' (0x41) adds 2, and U+0141 adds the same.
        val v = ch.code and 0xFF

        for (i in 0 until 8) {
            if ((v and (1 shl i)) != 0) {
                parity++
            }
        }
    }
    // An empty string yields 0.
    return parity
}
