/*
 * Reads the size of the activity's default display in pixels. Each call fills a fresh
 * DisplayMetrics, so the values follow the current orientation.
 */
package com.drararia.custom_library.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ScreenUtil {

    /**
     * @return 屏幕宽度（像素）
     */
    public static int getWindowsW(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * @return 屏幕高度（像素）
     */
    public static int getWindowsH(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }
}
