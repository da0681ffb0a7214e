/*
 * Wraps SharedPreferences reads and writes; most methods take the preferences file name, while
 * saveContent, getContent and clearAll always use the file named by TAG. Writes use apply, which
 * updates memory at once and saves to disk in the background, so a read right after a write sees
 * the new value.
 */
package com.obnoria.module.http

import android.content.Context

import java.util.HashSet
import java.util.LinkedHashSet

/**
 * 本地缓存工具类
 */
object ShareUtils {
    /**
     * HttpManager reads the request token from this file and ResponseInterceptor clears it on a
     * 401 or 441.
     */
    const val TAG = "appTag"

    fun saveHashSet(mContext: Context, name: String, key: String, value: HashSet<String>) {
        mContext.getSharedPreferences(name, Context.MODE_PRIVATE)
            .edit().putStringSet(key, value).apply()
    }

    fun getHashSet(
        mContext: Context,
        name: String,
        key: String,
        defValue: HashSet<String>
    ): MutableSet<String> {
        // The non-null default makes the !! hold; the set comes from SharedPreferences itself, so
        // save a new set rather than changing this one in place.
        return mContext.getSharedPreferences(name, Context.MODE_PRIVATE)
            .getStringSet(key, defValue)!!
    }

    fun saveBoolean(mContext: Context, name: String, key: String, value: Boolean) {
        mContext.getSharedPreferences(name, Context.MODE_PRIVATE)
            .edit().putBoolean(key, value).apply()
    }

    fun getBoolean(mContext: Context, name: String, key: String, defValue: Boolean): Boolean {
        return mContext.getSharedPreferences(name, Context.MODE_PRIVATE)
            .getBoolean(key, defValue)
    }

    fun saveStr(mContext: Context, name: String, key: String, value: String) {
        mContext.getSharedPreferences(name, Context.MODE_PRIVATE)
            .edit().putString(key, value).apply()
    }

    fun getStr(mContext: Context, name: String, key: String, defValue: String): String {
        return mContext.getSharedPreferences(name, Context.MODE_PRIVATE)
            .getString(key, defValue)!!
    }

    fun saveFloat(mContext: Context, name: String, key: String, value: Float) {
        mContext.getSharedPreferences(name, Context.MODE_PRIVATE)
            .edit().putFloat(key, value).apply()
    }

    fun getFloat(mContext: Context, name: String, key: String, defValue: Float): Float {
        return mContext.getSharedPreferences(name, Context.MODE_PRIVATE)
            .getFloat(key, defValue)
    }

    /**
     * A LinkedHashSet is stored as a plain string set, through the same call as saveHashSet.
     */
    fun saveLinkedHashSet(
        mContext: Context,
        name: String,
        key: String,
        value: LinkedHashSet<String>
    ) {
        mContext.getSharedPreferences(name, Context.MODE_PRIVATE)
            .edit().putStringSet(key, value).apply()
    }

    fun getLinkedHashSet(
        mContext: Context,
        name: String,
        key: String,
        defValue: LinkedHashSet<String>
    ): MutableSet<String> {
        return mContext.getSharedPreferences(name, Context.MODE_PRIVATE)
            .getStringSet(key, defValue)!!
    }

    /**
     * Empties only the named file; clearAll empties the TAG file.
     */
    fun clear(mContext: Context, name: String) {
        mContext.getSharedPreferences(name, Context.MODE_PRIVATE)
            .edit().clear().apply()
    }

    fun saveContent(mContext: Context, key: String, value: String) {
        mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE)
            .edit().putString(key, value).apply()
    }


    fun getContent(
        mContext: Context,
        key: String,
        defaultObject: String
    ): String {
        // Same as getStr with the name fixed to TAG; the given default comes back when the key is
        // missing, as for the token in HttpManager.
        return mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE)
            .getString(key, defaultObject)!!
    }


    fun clearAll(mContext: Context) {
        mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE).edit().clear().apply()
    }


}
