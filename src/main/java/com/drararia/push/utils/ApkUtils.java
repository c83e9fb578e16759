/*
 * Installs apks through the inherited custom_library methods and launches an installed app by
 * package name. It does nothing when that app has no launcher screen.
 */
package com.drararia.push.utils;

import android.content.Context;
import android.content.Intent;

/**
 * 安装由 com.drararia.custom_library.utils.ApkUtils 完成，这里加上打开已安装的应用。
 */
public class ApkUtils extends com.drararia.custom_library.utils.ApkUtils {

    public static void openApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
