/*
 * Wraps a single private SharedPreferences file in one process-wide instance and reads and writes
 * typed values in it. Callers get the instance, call init once with any Context, then use the put
 * and get methods. Writes go through commit, so they finish synchronously on the calling thread
 * before a put returns.
 */
package com.elnorio.mengmutong.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.Map;

public class SharedPreferenceHelper {
    private final String prefsName = "token_key_sp";
    private String tag = "SharePreferenceUtil";
    private SharedPreferences preferences;
    private static SharedPreferenceHelper instance;

    private SharedPreferenceHelper() {
    }

    public static SharedPreferenceHelper getInstance() {
        if (instance == null) {
            instance = new SharedPreferenceHelper();
        }
        return instance;
    }

    public void init(Context context) {
        // Only the first init opens the file. Later calls, even with a different Context, keep the
        // existing SharedPreferences.
        if (preferences == null)
            preferences = context.getSharedPreferences(prefsName,Context.MODE_PRIVATE);
    }

    public void putString(String key, String value) {
        // A put before init is ignored. The getters have no such check, so init must have run
        // before any get.
        if (preferences!=null) {
            preferences.edit().putString(key, value).commit();
        }
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        if (preferences!=null) {
            preferences.edit().putBoolean(key, value).commit();
        }
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putInt(String key, int value) {
        if (preferences!=null) {
            preferences.edit().putInt(key, value).commit();
        }
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void putLong(String key, long value) {
        if (preferences!=null) {
            preferences.edit().putLong(key, value).commit();
        }
    }


    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }


    /**
     * Turns the map into JSON with Gson and stores it as a string under the key, so it is read
     * back with getString. Returns false when init has not run or when serialization or the write
     * throws, and true otherwise.
     */
    public <K, V> boolean putMap(String key, Map<K, V> map) {
        if (preferences != null) {
            try {
                String str = new Gson().toJson(map);
                preferences.edit().putString(key, str).commit();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }


}
