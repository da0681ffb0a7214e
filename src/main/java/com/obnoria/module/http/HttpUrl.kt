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
    }
}
