/*
 * Static builders for two dialogs that share the loadingDialog style: a non-cancelable loading
 * dialog showing a message, and a confirm dialog whose two buttons report clicks to one listener.
 */
package com.drararia.reader.customview;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.drararia.reader.R;

/**
 * 加载中对话框和两个按钮的提示对话框。
 */
public class DialogCreate {

    public static Dialog createLoadingDialog(Context context, String msg) {
        Dialog dialog = new Dialog(context, R.style.loadingDialog);
        dialog.setContentView(R.layout.dialog_loading);
        ((TextView) dialog.findViewById(R.id.tv_loading_msg)).setText(msg);
        // Back presses cannot close it, so the caller must dismiss it.
        dialog.setCancelable(false);
        return dialog;
    }

    public static Dialog createLoadingDialog(Context context, int msgId) {
        // Resolves the string resource, then defers to the text version.
        return createLoadingDialog(context, context.getString(msgId));
    }

    /**
     * 两个按钮都交给 listener，确定按钮的 id 是 R.id.bt_ok，取消按钮是 R.id.bt_cancel。
     */
    public static Dialog createDialog(Context context, String msg, String cancelText, String okText,
                                      View.OnClickListener listener) {
        Dialog dialog = new Dialog(context, R.style.loadingDialog);
        dialog.setContentView(R.layout.dialog_confirm);
        ((TextView) dialog.findViewById(R.id.tv_dialog_msg)).setText(msg);
        Button cancel = (Button) dialog.findViewById(R.id.bt_cancel);
        Button ok = (Button) dialog.findViewById(R.id.bt_ok);
        cancel.setText(cancelText);
        ok.setText(okText);
        // The same listener gets both clicks, so it must tell them apart by the clicked view's id;
        // nothing here closes the dialog on a click.
        cancel.setOnClickListener(listener);
        ok.setOnClickListener(listener);
        return dialog;
    }
}
