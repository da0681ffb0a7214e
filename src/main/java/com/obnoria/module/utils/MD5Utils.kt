package com.obnoria.module.utils

import java.security.MessageDigest

object MD5Utils {

    /**
     * MD5 of the text's UTF-8 bytes, as 32 lower-case hex digits.
     */
    fun encode(s: String): String {
        val digest = MessageDigest.getInstance("MD5").digest(s.toByteArray(Charsets.UTF_8))
        return digest.joinToString("") { "%02x".format(it) }
    }
}
