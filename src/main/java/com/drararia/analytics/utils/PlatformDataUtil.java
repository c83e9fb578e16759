/*
 * Reads the channel and app key that the app declares as meta-data in its manifest, both through
 * getmataData.
 */
package com.drararia.analytics.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 读应用在 AndroidManifest.xml 中的 meta-data
 */
public class PlatformDataUtil {
    private static final String CHANNEL_KEY = "DRARARIA_CHANNEL";
    private static final String APPKEY_KEY = "DRARARIA_APPKEY";

    /**
     * @return meta-data 的值（数字也转成文字），没有时返回 ""
     */
    public static String getmataData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // String.valueOf also handles numeric meta-data, so an integer 1001 comes back as
            // "1001". A missing key, missing meta-data or an unknown package all return "".
            if (info.metaData != null && info.metaData.containsKey(key))
                return String.valueOf(info.metaData.get(key));
        } catch (PackageManager.NameNotFoundException e) {
        }
        return "";
    }

    public static String getChannelId(Context context) {
        return getmataData(context, CHANNEL_KEY);
    }

    public static String getAppkey(Context context) {
        return getmataData(context, APPKEY_KEY);
    }
}
