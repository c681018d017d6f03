/*
 * Wraps one SharedPreferences file, named lupingshenqi unless another name is given, opened
 * through the application context so no caller context is kept. Reads return the given default for
 * absent keys; put* methods save with apply, save* methods with commit, and at most one change
 * listener is registered at a time.
 */
package com.example.lupingshenqi.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.lupingshenqi.application.LuPingShenQiApplication;

/**
 * SharedPreferences 读写：put* 异步写入，save* 立即提交
 */
public class PreferenceHelper {
    private static final String DEFAULT_NAME = "lupingshenqi";
    private final String name;
    /**
     * Fetched in init; calling init again re-opens the same named file.
     */
    private SharedPreferences preferences;
    /**
     * Held in a field because SharedPreferences keeps its listeners only weakly; an anonymous
     * listener with no other reference could be collected and stop firing.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener changeListener;

    public interface OnPrefsChangedListener {
        void onPrefsChanged(SharedPreferences preferences, String key);
    }

    public PreferenceHelper() {
        this(DEFAULT_NAME);
    }

    public PreferenceHelper(String name) {
        this.name = name;
        init();
    }

    public void init() {
        preferences = LuPingShenQiApplication.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public void registerListener(final OnPrefsChangedListener listener) {
        // Any earlier listener is removed first, so a second call replaces rather than adds.
        unregisterListener();
        changeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                listener.onPrefsChanged(sharedPreferences, key);
            }
        };
        preferences.registerOnSharedPreferenceChangeListener(changeListener);
    }

    public void unregisterListener() {
        if (changeListener != null) {
            preferences.unregisterOnSharedPreferenceChangeListener(changeListener);
            changeListener = null;
        }
    }

    public boolean isFlagSet(String key) {
        // Absent keys read as false.
        return preferences.getBoolean(key, false);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public void putString(String key, String value) {
        // apply updates memory at once and writes to disk in the background, returning no result.
        preferences.edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void saveString(String key, String value) {
        // commit writes synchronously on the calling thread; its boolean result is not passed
        // back.
        preferences.edit().putString(key, value).commit();
    }

    public void saveBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }

    public void saveInt(String key, int value) {
        preferences.edit().putInt(key, value).commit();
    }

    public void saveLong(String key, long value) {
        preferences.edit().putLong(key, value).commit();
    }

    /** 把之前 put* 的内容立即写入存储 */
    public void commit() {
        // Commits an empty edit on the calling thread.
        preferences.edit().commit();
    }
}
