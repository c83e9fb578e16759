/*
 * Keeps the analytics settings as static state backed by a private SharedPreferences file. init
 * loads the debug and exception-catching flags once per process. The setters change a field and
 * write its value as a string, so a later init reads it back. HOST_URL is the base that every
 * report endpoint string is appended to.
 */
package com.drararia.analytics;

import android.content.Context;
import android.content.SharedPreferences;

public class AnalyticsConfig {
    /**
     * Set through MobclickAgent.setSessionContinueMillis; it stays 0 until then.
     */
    public static long kContinueSessionMillis;
    public static final String HOST_URL = "http://api.example:8089/imSdk/restfulApi";
    public final static String REPORTDEV = HOST_URL + "/deviceReport";
    public final static String REPORT_DEVICE_TONKEN = HOST_URL + "/deviceTokenReport";
    public final static String REPORT_OPEN = HOST_URL + "/deviceAction";
    public final static String REPORT_ACTIVITYS = HOST_URL + "/deviceActivity";
    public final static String REPORT_EVENTS = HOST_URL + "/customEvents";
    public final static String REPORT_ERROR = HOST_URL + "/errorMsgLogs";
    /**
     * Defaults hold until init reads saved values; a missing catch key keeps the default true.
     */
    private static boolean CATCH_EXCEPTION = true;
    public static boolean isInit = false;
    private static boolean DEBUGGER = false;
    public static int retryCount = 5;
    public static final String UUIDKEY = "uuid";
    private static final String CONFIGNAME = "drararia_analytics";
    public static final String CATCH_KEY = "catch_ecxeption";
    public static final String DEBUGGER_KEY = "debug";
    public static final String DEVICE_TONKEN = "device_tonken";

    public static void init(Context context) {
        // Guarded by isInit, so only the first call reads the preferences; the setters still
        // update the fields afterwards.
        if (!isInit) {
            isInit = true;
            String debugStr = getByPreferences(context, DEBUGGER_KEY);
            // A missing value comes back as the empty string, which parseBoolean reads as false,
            // so debug is off by default; only "true", in any letter case, turns it on.
            DEBUGGER = Boolean.parseBoolean(debugStr);
            String catchStr = getByPreferences(context, CATCH_KEY);
            CATCH_EXCEPTION = catchStr.isEmpty() || Boolean.parseBoolean(catchStr);
        }
    }

    public static boolean isDebugger() {
        return DEBUGGER;
    }

    public static void setDebugger(Context context, boolean debug) {
        DEBUGGER = debug;
        saveByPreferences(context, DEBUGGER_KEY, "" + debug);
    }

    public static boolean isCatchException() {
        return CATCH_EXCEPTION;
    }

    public static void setCatchException(Context context, boolean catchException) {
        CATCH_EXCEPTION = catchException;
        saveByPreferences(context, CATCH_KEY, "" + catchException);
    }

    /**
     * Returns the empty string, never null, when the key is absent.
     */
    public static String getByPreferences(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(CONFIGNAME, Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }

    public static boolean saveByPreferences(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(CONFIGNAME, Context.MODE_PRIVATE);
        // commit writes synchronously and returns whether the write succeeded.
        return sp.edit().putString(key, value).commit();
    }
}
