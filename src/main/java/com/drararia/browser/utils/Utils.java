/*
 * Shows a short Snackbar anchored to the activity's root content view, so it works with any
 * layout.
 */
package com.drararia.browser.utils;

import android.app.Activity;
import android.support.design.widget.Snackbar;

public class Utils {

    /**
     * 在页面底部显示一条短提示
     */
    public static void showSnackbar(Activity activity, int resId) {
        Snackbar.make(activity.findViewById(android.R.id.content), resId, Snackbar.LENGTH_SHORT).show();
    }
}
