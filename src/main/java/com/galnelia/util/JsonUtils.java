/*
 * Converts between Java objects and JSON text through one shared Gson instance, wrapped so that
 * null or empty input returns a fixed value instead of reaching Gson.
 */
package com.galnelia.util;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 基于Google JSON操作类
 *
 */
public class JsonUtils {
    /**
     * This instance is created once with default settings and reused by every method below.
     */
    private static Gson mGson = new Gson();

    /**
     * javaBean、list、数组转换为JSON格式
     *
     * @param object
     * @return
     */
    public static String toJson(Object object) {
        if (object == null) {
            // A null object yields the text of an empty JSON object rather than the string null.
            return "{}";
        } else {
            return mGson.toJson(object);
        }
    }

    /**
     * JSON转换为JavaBean
     *
     * @param json
     * @param clazz
     * @param <T>
     * @return
     */
    public static <T> T parseObject(String json, Class<T> clazz) {
        T instance = null;
        // Empty json or a null class returns null without calling Gson.
        if (!StrUtils.isEmpty(json) && clazz != null) {
            instance = mGson.fromJson(json, clazz);
        }
        return instance;
    }

    /**
     * JSON转换为JavaBean集合
     *
     * @param json
     * @param clazz
     * @param <T>
     * @return
     */
    public static <T> List<T> parseArray(String json, Class<T> clazz) {
        List<T> result = null;
        if (!StrUtils.isEmpty(json) && clazz != null) {
            // 获取json数组对象
            JsonArray array = new JsonParser().parse(json).getAsJsonArray();
            if (array != null) {
                int arraySize = array.size();
                // An empty array returns null, as empty input does, not an empty list, so callers
                // must check for null.
                if (arraySize > 0) {
                    result = new ArrayList<>(arraySize);
                    for (final JsonElement elem : array) {
                        result.add(mGson.fromJson(elem, clazz));
                    }
                }
            }
        }
        return result;
    }
}
