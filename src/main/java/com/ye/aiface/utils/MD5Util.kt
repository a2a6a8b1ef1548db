/*
 * Hex MD5 digest of UTF-8 text.
 */
package com.ye.aiface.utils

import java.security.MessageDigest

object MD5Util {

    /**
     * UTF-8 字符串的 MD5，32位小写十六进制
     */
    fun encode(text: String): String {
        val digest = MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8))
        // "%02x" pads each byte to two digits, so byte 0x0a gives "0a" and 16 bytes give 32
        // characters.
        return digest.joinToString("") { "%02x".format(it) }
    }
}
