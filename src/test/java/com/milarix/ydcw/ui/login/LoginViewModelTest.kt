/*
 * Checks two top-level functions of the login package: randomStr's default length of 32, its
 * length argument and its alphabet, and checkParity's count of set bits in each character's low
 * byte.
 */
package com.milarix.ydcw.ui.login

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class LoginViewModelTest {
    @Test
    fun randomStrTakesTheLengthFromTheAlphabet() {
        val alphabet = "ABCDEFGHJKMNPQRSTWXYZabcdefhijkmnprstwxyz2345678"
        assertEquals(32, randomStr().length)
        val text = randomStr(500)
        assertEquals(500, text.length)
        assertTrue(text, text.all { it in alphabet })
    }

    @Test
    fun checkParityCountsTheLowByteOfEachCharacter() {
        // An empty string has no bytes to count.
        assertEquals(0, checkParity(""))
        // 'A' is 0x41 with two set bits; U+0141 keeps only its low byte 0x41, adding two more,
        // since the high byte 0x01 is not counted; U+00FF adds eight.
        assertEquals(2 + 2 + 8, checkParity("A\u0141\u00FF"))
    }
}
