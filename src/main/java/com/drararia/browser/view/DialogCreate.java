/*
 * Builds the browser's loading dialog by forwarding to the reader module's DialogCreate, so both
 * modules show the same dialog.
 */
package com.drararia.browser.view;

import android.app.Dialog;
import android.content.Context;

/**
 * 转交给 com.drararia.reader.customview.DialogCreate。
 */
public class DialogCreate {

    public static Dialog createLoadingDialog(Context context, String msg) {
        return com.drararia.reader.customview.DialogCreate.createLoadingDialog(context, msg);
    }
}
