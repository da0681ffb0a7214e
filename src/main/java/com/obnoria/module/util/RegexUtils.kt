package com.obnoria.module.util

object RegexUtils {

    /**
     * A mainland mobile number: 11 digits starting with 1 and 3 to 9.
     */
    fun isPhone(s: String?): Boolean = s != null && Regex("^1[3-9]\\d{9}$").matches(s)

    fun isEmail(s: String?): Boolean =
        s != null && Regex("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$").matches(s)
}
