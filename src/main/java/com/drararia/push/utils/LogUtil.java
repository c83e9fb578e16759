/*
 * Writes info and error lines to the Android log under one fixed tag; a null msg is logged as
 * "null".
 */
package com.drararia.push.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "drararia_push";

    public static void i(String msg) {
        Log.i(TAG, "" + msg);
    }

    public static void i(String msg, Throwable tr) {
        Log.i(TAG, "" + msg, tr);
    }

    public static void e(String msg) {
        Log.e(TAG, "" + msg);
    }
}
