/*
 * Wraps one private SharedPreferences file, named by SHARE_TAG, with typed save and get calls plus
 * removal of a single key. Every call reopens the file by name. Saves use apply, so they return
 * before the write reaches disk.
 */
package com.obnoria.module.utils

import android.content.Context

object SharePreUtils {

    const val SHARE_TAG = "ys_app"

    fun saveStr(context: Context, tag: String, data: String) {

        context.getSharedPreferences(SHARE_TAG, Context.MODE_PRIVATE)
            .edit()
            .putString(tag, data)
            .apply()
    }

    fun getStr(context: Context, tag: String, defValue: String): String {

        return context.getSharedPreferences(SHARE_TAG, Context.MODE_PRIVATE)
            .getString(tag, defValue)!!
    }


    fun saveBool(context: Context, tag: String, data: Boolean) {

        context.getSharedPreferences(SHARE_TAG, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(tag, data)
            .apply()
    }

    fun getBool(
        context: Context,
        tag: String,
        defValue: Boolean
    ): Boolean {

        return context.getSharedPreferences(SHARE_TAG, Context.MODE_PRIVATE)
            .getBoolean(tag, defValue)
    }

    /**
     * Stores any Int as it is, with no check that it is a color; read it back with getColor and
     * the same tag.
     */
    fun saveColor(context: Context, tag: String, data: Int) {

        context.getSharedPreferences(SHARE_TAG, Context.MODE_PRIVATE)
            .edit()
            .putInt(tag, data)
            .apply()
    }

    fun getColor(
        context: Context,
        tag: String,
        defValue: Int
    ): Int {

        return context.getSharedPreferences(SHARE_TAG, Context.MODE_PRIVATE)
            .getInt(tag, defValue)
    }

    fun clear(
        context: Context,
        key: String
    ) {

        // All types share one key space, so this removes whatever value is stored under key, of
        // any type.
        context.getSharedPreferences(SHARE_TAG, Context.MODE_PRIVATE)
            .edit()
            .remove(key)
            .apply()
    }
}
