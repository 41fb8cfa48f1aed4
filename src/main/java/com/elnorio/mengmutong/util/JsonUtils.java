/*
 * Wraps one shared Gson behind a lazily created singleton that converts objects to and from JSON
 * text.
 */
package com.elnorio.mengmutong.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class JsonUtils {
    private static JsonUtils instance;
    private final Gson gson = new Gson();

    private JsonUtils() {
    }

    public static synchronized JsonUtils getInstance() {
        if (instance == null) {
            instance = new JsonUtils();
        }
        return instance;
    }

    public String toJson(Object object) {
        return gson.toJson(object);
    }

    /** Returns null when the text does not parse into the class. */
    public <T> T fromJson(String json, Class<T> clz) {
        try {
            return gson.fromJson(json, clz);
        } catch (JsonParseException e) {
            // Parse errors are logged and turned into null, so callers must check the result.
            e.printStackTrace();
            return null;
        }
    }
}
