/*
 * Converts between objects and JSON with one shared Gson instance. Read failures from malformed
 * text are logged and returned as null, and the list and map readers are typed forms of the Type
 * reader.
 */
package com.cs.glive.utils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * One shared Gson; a null or malformed text reads as null.
 */
public class GsonUtils {

    /**
     * Gson instances are thread-safe, so one can serve every caller.
     */
    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static JsonArray toJsonArray(Object list) {
        // Throws IllegalStateException when the object does not serialize to a JSON array, for
        // instance when it is a single object or null.
        return GSON.toJsonTree(list).getAsJsonArray();
    }

    public static <T> T fromJson(String json, Class<T> type) {
        try {
            // Only JsonSyntaxException is caught and turned into null; a null json string also
            // gives null.
            return GSON.fromJson(json, type);
        } catch (JsonSyntaxException e) {
            LogUtils.logError("GsonUtils", "fromJson", e);
            return null;
        }
    }

    public static <T> T fromJson(String json, Type type) {
        try {
            return GSON.fromJson(json, type);
        } catch (JsonSyntaxException e) {
            LogUtils.logError("GsonUtils", "fromJson", e);
            return null;
        }
    }

    public static <T> List<T> fromJsonList(String json, Type type) {
        // The cast is unchecked, so type must describe a List, for example a TypeToken of List of
        // the element class.
        return fromJson(json, type);
    }

    public static <K, V> Map<K, V> fromJsonMap(String json, Type type) {
        // The same holds here: type must describe a Map.
        return fromJson(json, type);
    }
}
