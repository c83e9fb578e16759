/*
 * Reports whether a network connection is available by asking the push module's DeviceUtil.
 */
package com.drararia.analytics.utils;

import android.content.Context;

public class NetworkUtil {

    /**
     * 转交给 com.drararia.push.utils.DeviceUtil.isNetWorkAvailable
     */
    public static boolean hasActiveNetwork(Context context) {
        return com.drararia.push.utils.DeviceUtil.isNetWorkAvailable(context);
    }
}
