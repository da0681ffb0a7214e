package com.obnoria.module.http

/**
 * 地址
 */
open class HttpUrl {
    /**
     * Writes the companion value, so every HttpUrl instance sees the change.
     */
    fun initImgUrl(url: String) {
        IMAGE_URL = url
    }

    companion object {
        var IMAGE_URL = "https://images.example/"
            get() = local(field)

        /**
         * The JVM system property hyxad.host (for example http://127.0.0.1:8080), when set, takes
         * the place of a URL's scheme and host, so that the app talks to a server on this machine.
         */
        fun local(url: String): String =
            System.getProperty("hyxad.host")?.let { url.replaceFirst(Regex("^https?://[^/]+"), it) } ?: url
    }
}
