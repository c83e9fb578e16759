/*
 * Keeps the screen from dimming while this activity's window is shown; the flag stays until it is
 * cleared.
 */
package com.drararia.custom_library.utils;

import android.app.Activity;
import android.view.WindowManager;

public class SystemUitl {

    /**
     * 保持屏幕常亮
     */
    public static void keepScreenOn(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
