/*
 * Lets a signed-in user change their nickname in a single-line box capped at 26 characters and
 * send it to the user-info update endpoint. onCreate sets the limits and loading dialog before the
 * base setup, then fills the box from userInfo.name. onCommit reloads userInfo and sends the user
 * to login if it is missing; otherwise it posts the trimmed text only when it is non-empty and
 * differs from the stored name. On success it posts "setUserView", stores the new name in
 * userInfo.name and closes the page.
 */
package com.drararia.reader.activity.usercenter;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.widget.Toast;

import com.drararia.browser.view.DialogCreate;
import com.drararia.custom_library.bus.RxBus;
import com.drararia.custom_library.utils.LogUtil;
import com.drararia.reader.R;
import com.drararia.reader.activity.InputTextActivity;
import com.drararia.reader.constant.Constant;

import java.net.HttpURLConnection;

import okhttp3.BaseResponseP;
import okhttp3.OkhttpResultCallback;
import okhttp3.SimpleRequestBody;

/**
 * 用户昵称的编辑界面
 */

public class UpNickNameActivity extends InputTextActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the values exist while the base onCreate runs; false
        // selects the single-line field filled below.
        maxLength = 26;
        isMultiLine = false;

        dialog = DialogCreate.createLoadingDialog(this, getString(R.string.updating));
        super.onCreate(savedInstanceState);

        singleInputContent.setText(userInfo.name);
        // Places the cursor at the end of the current name, e.g. at position 6 for a 6-character
        // name.
        singleInputContent.setSelection(singleInputContent.length());
        commit.setText(R.string.sure_update);
    }

    @Override
    public void setTitle(Toolbar toolbar) {
        toolbar.setTitle(R.string.update_nickName);
    }

    @Override
    public void onCommit() {
        // A null userInfo after this reload means nobody is signed in, so the login page opens
        // instead of a request.
        getUserInfo();
        if (userInfo == null) {
            //如果用户还没有登录
            startLoginActivity();
        } else {
            final SimpleRequestBody.Builder builder = new SimpleRequestBody.Builder();
            builder.get().putParams("token", userInfo.token).putParams("secret", userInfo.secret);

            // Trimmed first: "  " becomes empty and shows the toast, and a name identical to the
            // stored one sends nothing and leaves the page open.
            final String content = singleInputContent.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                Toast.makeText(this, R.string.empty, Toast.LENGTH_SHORT).show();
            } else {
                if (!content.equals(userInfo.name)) {
                    builder.putParams("nickName", content);
                    //只有与自己之前的用户名字不同的时候才会调用网络进行名字的更新
                    builder.url(Constant.UPDATE_USERINFO);
                    dialog.show();
                    builder.build().execute(new OkhttpResultCallback() {
                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            // Skips touching the dialog and showing a toast when the reply comes
                            // in after the page started finishing.
                            if (!isFinishing()) {
                                dialog.hide();
                                Toast.makeText(getApplication(), R.string.check_network, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onResponse(int code, Object result) {
                            if (!isFinishing()) {
                                dialog.hide();
                                BaseResponseP baseResponseP = (BaseResponseP) result;
                                // Both HTTP 200 and a "success" status are required; otherwise the
                                // server's message is shown and userInfo.name keeps its old value.
                                if (code == HttpURLConnection.HTTP_OK && "success".equals(baseResponseP.status)) {
                                    //如果昵称更改成功，那么就将用户的信息进行更新
                                    //用来通知用户界面刷新
                                    RxBus.get().post("setUserView", true, userInfo);
                                    //通知了UI更新后，将本地信息重新赋值
                                    userInfo.name = content;

                                    //重新赋值完毕后结束本页面
                                    finish();
                                    // Still runs after finish(), which only schedules the page to
                                    // close.
                                    LogUtil.e(baseResponseP.toString());
                                } else {
                                    Toast.makeText(getApplication(), baseResponseP.message, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }, BaseResponseP.class);
                }
            }
        }
    }
}
