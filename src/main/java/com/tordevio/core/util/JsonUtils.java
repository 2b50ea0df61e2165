/*
 * One shared Gson instance, built once when the class loads, converts between objects, JSON
 * strings and Gson trees.
 */
package com.tordevio.core.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class JsonUtils {
    private static Gson gson;

    static {
        // With this option, NaN and infinite doubles are written out instead of Gson throwing
        // IllegalArgumentException.
        gson = new GsonBuilder()
                .serializeSpecialFloatingPointValues()
                .create();
    }

    public static <T> T fromJsonElement(JsonElement element, Class<T> clazz) {
        return gson.fromJson(element, clazz);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    /**
     * Takes a Type, such as one from a TypeToken, so generic targets like List<Foo> keep their
     * element type.
     */
    public static <T> T fromJsonType(String json, Type type) {
        return gson.fromJson(json, type);
    }

    /**
     * Throws IllegalStateException when obj serializes to something other than a JSON object, such
     * as a list or a string.
     */
    public static JsonObject toJsonObject(Object obj) {
        return gson.toJsonTree(obj).getAsJsonObject();
    }

    public static String toJsonString(Object obj) {
        // org.json JSONObject values use their own toString rather than Gson reflection.
        if (obj instanceof JSONObject) {
            return obj.toString();
        }
        return gson.toJson(obj);
    }

    public static JsonElement toJsonElement(Object obj) {
        return gson.toJsonTree(obj);
    }
}
