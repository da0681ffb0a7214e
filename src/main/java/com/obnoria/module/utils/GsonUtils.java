/*
 * Converts between JSON text and Java objects with Gson, creating a new Gson on every call. Each
 * method catches any exception and prints it instead of throwing. On failure asEntity and toJson
 * return null, and GsonToList returns an empty list or one holding the elements converted before
 * the failure.
 */
package com.obnoria.module.utils;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Gson 解析工具类
 */
public class GsonUtils {

    @SuppressWarnings("unchecked")
    public static <Entity> Entity asEntity(String responses, Type t) {
        Entity entity = null;
        try {
            // t can be a parameterized type, such as one taken from a Gson TypeToken, so generic
            // containers can be parsed; on a parse error entity stays null.
            entity = new Gson().fromJson(responses, t);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entity;
    }

    public static String toJson(Object object) {
        String gsonString = null;
        try {
            Gson gson = new Gson();
            gsonString = gson.toJson(object);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("gson", "json错误" + e.getMessage());
        }
        return gsonString;
    }



    /**
     * 解析JSON 数据
     *
     * @param responses
     * @param clazz     实体对象Class
     * @param <T>
     * @return 指定对象的LIst 集合
     */
    public static <T> ArrayList<T> GsonToList(String responses, Class<T> clazz) {
        ArrayList<T> mList = new ArrayList<>();
        try {
            Gson gson = new Gson();
            // The whole text is parsed first and must be a top-level array; an object or null
            // input throws here and the empty list is returned.
            JsonArray array = new JsonParser().parse(responses).getAsJsonArray();
            for (final JsonElement elem : array) {
                // Elements are converted one by one, so a failure at element k leaves elements 0
                // to k-1 in the result.
                mList.add(gson.fromJson(elem, clazz));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mList;
    }
}
