/*
 * Holds one Gson instance, built when the class loads, and exposes it together with thin wrappers
 * that convert between JSON strings and objects.
 */
package com.galmeto.kkcommon.util;

import com.google.gson.Gson;

public class GsonUtil {
    private static Gson gson = null;

    static {
        if (gson == null) {
            gson = new Gson();
        }
    }

    /**
     * 获取gson
     */
    public static Gson getGson() {
        return gson;
    }

    /**
     * json转对象
     */
    public static <T> T fromJson(String json, Class<T> clz) {

        return gson.fromJson(json, clz);
    }


    /**
     * 对象转json
     */
    public static String toJson(Object obj) {
        return gson.toJson(obj);
    }
}
