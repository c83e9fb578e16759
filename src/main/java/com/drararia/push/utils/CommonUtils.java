/*
 * Reports whether a network is available by asking DeviceUtil.
 */
package com.drararia.push.utils;

import android.content.Context;

public class CommonUtils {

    public static boolean isNetworkAvailable(Context context) {
        return DeviceUtil.isNetWorkAvailable(context);
    }
}
