/*
 * Holds one app-wide wrapper around an Android preferences store. init must run before
 * getInstance, which otherwise returns null, and calling init again replaces the store for later
 * calls.
 */
package com.nornenex.zyhome.utils;

/**
 * 应用的本地存储，数据保存在 AppContext 交给它的 Android SharedPreferences 中
 */
public class SharedPreferences {

    private static SharedPreferences instance;
    private final android.content.SharedPreferences sp;

    private SharedPreferences(android.content.SharedPreferences sp) {
        this.sp = sp;
    }

    public static void init(android.content.SharedPreferences sp) {
        instance = new SharedPreferences(sp);
    }

    public static SharedPreferences getInstance() {
        return instance;
    }

    public void putString(String key, String value) {
        // apply changes the in-memory value at once and writes to disk in the background, so a
        // getString right after sees the new value.
        sp.edit().putString(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public void removeAll() {
        sp.edit().clear().apply();
    }
}
