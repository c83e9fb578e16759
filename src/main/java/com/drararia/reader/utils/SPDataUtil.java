/*
 * Wraps the private "reader_setting" preferences file for boolean reads and writes, and also
 * exposes it for other value types.
 */
package com.drararia.reader.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 阅读设置的存取（同一个偏好文件）
 */
public class SPDataUtil {
    private static final String NAME = "reader_setting";
    private SharedPreferences mPreferences;

    public SPDataUtil(Context context) {
        mPreferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public SharedPreferences getSharedPreferences() {
        return mPreferences;
    }

    public boolean getBooleanValue(String key) {
        // Keys that were never saved read as false.
        return mPreferences.getBoolean(key, false);
    }

    public void saveBooleanValue(String key, boolean value) {
        // apply updates memory at once and writes to disk in the background.
        mPreferences.edit().putBoolean(key, value).apply();
    }
}
