package com.obnoria.module.utils

import android.text.TextUtils

object ImageUrlSplit {
    /**
     * Returns the first entry of a comma-separated list: "a.jpg,b.jpg" gives "a.jpg", while
     * ",b.jpg" gives "". Null or empty input gives "".
     */
    fun split(url: String?): String {
        url?.let {
            if (TextUtils.isEmpty(url)) return ""
            return if (url.contains(",")) {
                url.split(",").toTypedArray()[0]
            } else url
        } ?: let {
            return ""
        }
    }

    fun splitToList(urls: String?): MutableList<String> {
        val imgs: MutableList<String> = arrayListOf()
        urls?.let {
            if (TextUtils.isEmpty(urls)) return imgs
            if (urls.contains(",")) {
                for (s in urls.split(",")) {
                    // Empty pieces are dropped, so "a,,b" gives [a, b]. Pieces are not trimmed.
                    if (!TextUtils.isEmpty(s)) {
                        imgs.add(s)
                    }
                }
            } else {
                imgs.add(urls)
            }
            return imgs
        } ?: let {
            return imgs
        }
    }

    fun splitToString(urls: List<String>?): String {
        urls?.let {
            if (urls.isEmpty()) return ""
            // List.toString gives "[a, b]", so this returns "a, b" with a space after each comma.
            // splitToList keeps that space, giving " b".
            val s = urls.toString()
            return s.substring(1, s.length - 1)
        } ?: let {
            return ""
        }
    }
}
