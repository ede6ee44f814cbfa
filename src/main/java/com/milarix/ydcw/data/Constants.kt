/*
 * Holds a single compile-time URL constant in a globally accessible object.
 */
package com.milarix.ydcw.data

object Constants {
    const val URL = "https://www.cloudledger.example"
}
