/*
 * Writes to the Android log. Info lines appear only in debug mode and errors always; a null msg is
 * printed as "null".
 */
package com.drararia.analytics.utils;

import android.util.Log;

import com.drararia.analytics.AnalyticsConfig;

public class LogUtil {

    /**
     * 只在调试模式（AnalyticsConfig.isDebugger）下输出
     */
    public static void logI(String tag, String msg) {
        if (AnalyticsConfig.isDebugger())
            Log.i(tag, "" + msg);
    }

    public static void logE(String tag, String msg) {
        Log.e(tag, "" + msg);
    }
}
