package com.obnoria.hyxad.utils

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken

object GsonUtil {

    val gson = Gson()

    /**
     * Parses json into T, generic arguments included (e.g. TreeMap<Int, AreaBean>), through a
     * TypeToken. Null or empty text, and text that does not parse as T, give null.
     */
    inline fun <reified T> asEntity(json: String?): T? {
        if (json.isNullOrEmpty()) return null
        return try {
            gson.fromJson<T>(json, object : TypeToken<T>() {}.type)
        } catch (e: JsonParseException) {
            null
        }
    }
}
