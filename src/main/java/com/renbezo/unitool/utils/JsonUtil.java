package com.renbezo.unitool.utils;

import com.google.gson.Gson;

/**
 * JSON for the messages to Unity and the configs from it.
 */
public class JsonUtil {
    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }
}
