/*
 * Singleton wrapper over one private SharedPreferences file. init must run before any get or put,
 * because sp stays null until then. Missing keys read as fixed defaults (empty string, false, or
 * the caller's default), and every write uses apply, so it is saved asynchronously.
 */
package com.network.goodlookingpic.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 工具类，在 MyApplication.onCreate 中 init 后使用。
 */
public class SpUtil {
    private static final String SP_NAME = "goodlookingpic";
    private static SpUtil instance;
    private SharedPreferences sp;

    private SpUtil() {

    }

    public static synchronized SpUtil getInstance() {
        if (instance == null) {
            instance = new SpUtil();
        }
        return instance;
    }

    public void init(Context context) {
        // Uses the application context, so the preferences keep no reference to a calling
        // activity; calling init again reopens the same file.
        sp = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 没有保存过时返回 ""
     */
    public String getString(String key) {
        return sp.getString(key, "");
    }

    public void putString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key) {
        // A missing key reads as false.
        return sp.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int def) {
        // def is returned only when the key has never been stored.
        return sp.getInt(key, def);
    }

    public void putInt(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }
}
