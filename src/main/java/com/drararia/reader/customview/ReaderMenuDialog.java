/*
 * Shows the reader menu as a four-column grid of labels, taken from a string array, inside an
 * AlertDialog. The dialog is built on the first showMenu and reused afterwards. A tap passes the
 * dialog and the tapped position to the listener, and every dismissal, however caused, calls
 * onMenuClose.
 */
package com.drararia.reader.customview;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.drararia.reader.R;

/**
 * 阅读页菜单，点一项交给监听者处理，菜单是否关闭由监听者决定
 */
public class ReaderMenuDialog {

    private Context mContext;
    private MenuDialogLitener mListener;
    private AlertDialog mDialog;

    public ReaderMenuDialog(Context context, MenuDialogLitener listener) {
        mContext = context;
        mListener = listener;
    }

    public void showMenu() {
        // Building only once keeps the grid and both listeners attached to a single dialog across
        // calls.
        if (mDialog == null) {
            GridView gridView = new GridView(mContext);
            gridView.setNumColumns(4);
            gridView.setAdapter(new ArrayAdapter<>(mContext, R.layout.reader_menu_item,
                    mContext.getResources().getStringArray(R.array.reader_menu_items)));
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position is the index into the string array, so reordering that array
                    // changes which action each id means.
                    mListener.onCustomMenuItemSelected(mDialog, position);
                }
            });
            mDialog = new AlertDialog.Builder(mContext).setView(gridView).create();
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mListener.onMenuClose();
                }
            });
        }
        mDialog.show();
    }

    public interface MenuDialogLitener {
        void onMenuClose();

        void onCustomMenuItemSelected(AlertDialog dlg, int menuItemId);
    }
}
