/*
 * Converts between a comma-separated string of image entries and a list of them. Null or empty
 * input gives an empty result.
 */
package com.obnoria.module.utils

import android.text.TextUtils

object ImageUrlSplit {
    fun split(url: String?): String {
        url?.let {
            if (TextUtils.isEmpty(url)) return ""
            return if (url.contains(",")) {
                // Keeps only the text before the first comma, so "a.jpg,b.jpg" gives "a.jpg".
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
                    // Empty pieces are dropped, so "a,,b," gives [a, b]. Pieces are not trimmed.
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
            // A null or empty list gives an empty string, the same value split returns for those
            // inputs.
            if (urls.isEmpty()) return ""
            // Joined by "," with no space, so splitToList gives the same items back.
            return urls.joinToString(",")
        } ?: let {
            return ""
        }
    }
}
