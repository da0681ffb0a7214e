package com.obnoria.hyxad.utils

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * The upload voucher arrives encrypted: AES (ECB, PKCS5 padding) with the key given, Base64-coded.
 */
object AESUtil {

    fun aesDecrypt(content: String?, key: String): String {
        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key.toByteArray(Charsets.UTF_8), "AES"))
        return String(cipher.doFinal(Base64.decode(content ?: "", Base64.DEFAULT)), Charsets.UTF_8)
    }
}
