/*
 * Lets a signed-in user edit their profile introduction in a multi-line box capped at 500
 * characters and send it to the user-info update endpoint. onCreate sets the limits and loading
 * dialog, then fills the box from userInfo.intro. onCommit reloads userInfo and sends the user to
 * login if it is missing; otherwise it posts only a non-empty, changed text. On a success reply it
 * posts "setUserView" on RxBus, stores the new text in userInfo.intro and closes the page.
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
 * 用户简介的编辑界面
 */

public class UpIntroNameActivity extends InputTextActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These fields and the dialog are set before super.onCreate, so they are already in place
        // when the base onCreate runs.
        maxLength = 500;
        isMultiLine = true;

        dialog = DialogCreate.createLoadingDialog(this, getString(R.string.updating));
        super.onCreate(savedInstanceState);

        inputContent.setText(userInfo.intro);
        // Puts the cursor after the last character, e.g. at position 12 for a 12-character intro.
        inputContent.setSelection(inputContent.length());
        commit.setText(R.string.sure_update);
    }

    @Override
    public void setTitle(Toolbar toolbar) {
        toolbar.setTitle(R.string.update_introduction);
    }

    @Override
    public void onCommit() {
        // userInfo is read again here; a null result sends the user to login and nothing is
        // posted.
        getUserInfo();
        if (userInfo == null) {
            //如果用户还没有登录
            startLoginActivity();
        } else {
            final SimpleRequestBody.Builder builder = new SimpleRequestBody.Builder();
            builder.get().putParams("token", userInfo.token).putParams("secret", userInfo.secret);

            // Trimmed, so input of only spaces counts as empty and gets the toast; text equal to
            // the current intro falls through both checks, so nothing is sent and the page stays
            // open.
            final String content = inputContent.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                Toast.makeText(this, R.string.empty, Toast.LENGTH_SHORT).show();
            } else {
                if (!content.equals(userInfo.intro)) {
                    builder.putParams("introduction", content);
                    //只有与之前的简介不同的时候才会调用网络进行简介的更新
                    builder.url(Constant.UPDATE_USERINFO);
                    dialog.show();
                    builder.build().execute(new OkhttpResultCallback() {
                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            // The reply can arrive after the page has started finishing; then the
                            // dialog and toast are skipped.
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
                                // Success needs both HTTP 200 and a status of "success"; any other
                                // reply shows the server's message and keeps the page open.
                                if (code == HttpURLConnection.HTTP_OK && "success".equals(baseResponseP.status)) {
                                    //如果简介更改成功，那么就将用户的信息进行更新
                                    //用来通知用户界面刷新
                                    RxBus.get().post("setUserView", true, userInfo);
                                    //通知了UI更新后，将本地信息重新赋值
                                    userInfo.intro = content;

                                    //重新赋值完毕后结束本页面
                                    finish();
                                    // finish() only schedules the close, so this log line still
                                    // runs.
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
