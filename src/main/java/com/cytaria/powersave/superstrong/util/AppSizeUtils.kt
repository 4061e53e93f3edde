/*
 * Compares dotted version strings part by part as integers.
 */
package com.cytaria.powersave.superstrong.util

object AppSizeUtils {

    /** Whether the dotted [server] version is newer than [current], compared number by number. */
    fun isUpdata(current: String, server: String): Boolean {
        val a = current.split(".")
        val b = server.split(".")
        for (i in 0 until maxOf(a.size, b.size)) {
            // Missing or non-numeric parts count as 0, so 1.0 equals 1.0.0, and 1.0.9 is older
            // than 1.0.10 because the parts compare as numbers, not text.
            val x = a.getOrNull(i)?.toIntOrNull() ?: 0
            val y = b.getOrNull(i)?.toIntOrNull() ?: 0
            if (x != y) return y > x
        }
        // Equal versions are not newer.
        return false
    }
}
