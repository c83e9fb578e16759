/*
 * Switches the activity into and out of full-screen immersive mode by setting system UI flags on
 * the decor view.
 */
package com.drararia.custom_library.utils;

import android.app.Activity;
import android.view.View;

public class System_UI {

    /**
     * 隐藏状态栏和导航栏
     */
    public static void hideStatuBar(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /**
     * 显示状态栏和导航栏
     */
    public static void showStatuBar(Activity activity) {
        // Setting only LAYOUT_STABLE clears the fullscreen, hide-navigation and immersive flags in
        // a single call.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }
}
