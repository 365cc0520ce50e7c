/*
 * Converts JSON text to beans and back through one shared Gson, which is thread-safe, so a single
 * static instance serves every caller.
 */
package com.ralnoro.jms.utils;

import com.google.gson.Gson;

/**
 * Gson conversions between JSON text and beans.
 */
public class JsonParser {

    private static final Gson gson = new Gson();

    public static <T> T parseJsonStrToBean(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }

    public static String parseBeanToJson(Object bean) {
        return gson.toJson(bean);
    }
}
