package com.drararia.analytics.utils;

import android.content.Context;

/**
 * 设备信息由 com.drararia.push.utils.DeviceUtil 提供。
 */
public class DeviceUtil extends com.drararia.push.utils.DeviceUtil {

    /**
     * Android 10 起普通应用读 IMEI 会抛 SecurityException，这时返回 null（上报时不带 imei）。
     */
    public static String getIMEI(Context context) {
        try {
            return com.drararia.push.utils.DeviceUtil.getIMEI(context);
        } catch (SecurityException e) {
            return null;
        }
    }
}
