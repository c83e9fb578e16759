/*
 * Configures InputTextActivity for a multi-line review of up to 500 characters. The review is sent
 * to the review endpoint with the user's token and secret and with the article id and topic id
 * from the intent. On an HTTP 200 success the screen returns RESULT_OK and closes; any other
 * response shows the server message and stays open for another try.
 */
package com.drararia.reader.activity.comment;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.widget.Toast;

import com.drararia.reader.R;
import com.drararia.reader.activity.InputTextActivity;
import com.drararia.reader.constant.Constant;
import com.drararia.reader.customview.DialogCreate;

import java.net.HttpURLConnection;

import okhttp3.BaseResponseP;
import okhttp3.OkhttpResultCallback;
import okhttp3.SimpleRequestBody;

/**
 * 写书评；主题 id 不为 0 时是回复这个主题
 */
public class SendCommentActivity extends InputTextActivity {
    public static final String TOPICID = "topicId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // All three must be set before super.onCreate, which reads maxLength and isMultiLine while
        // it builds the input field.
        maxLength = 500;
        isMultiLine = true;
        dialog = DialogCreate.createLoadingDialog(this, getString(R.string.sending_comment));
        super.onCreate(savedInstanceState);
        // commit exists only after super.onCreate has found it in the layout.
        commit.setText(R.string.send_comment);
    }

    @Override
    public void setTitle(Toolbar toolbar) {
        toolbar.setTitle(getIntent().getIntExtra(TOPICID, 0) == 0 ? R.string.write_comment : R.string.reply_comment);
    }

    @Override
    public void onCommit() {
        // Reads the current user before testing it; with no user, the login screen opens and
        // nothing is sent.
        getUserInfo();
        if (userInfo == null) {
            //还没有登录
            startLoginActivity();
        } else {
            // Only the multi-line field is read, which matches isMultiLine being set to true in
            // onCreate.
            String content = inputContent.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                Toast.makeText(this, R.string.empty, Toast.LENGTH_SHORT).show();
                return;
            }
            SimpleRequestBody.Builder builder = new SimpleRequestBody.Builder();
            // The review text goes as a GET parameter together with the credentials; missing
            // intent extras send 0 for articleid and topicid.
            builder.get().url(Constant.SEND_COMMENT).putParams("token", userInfo.token).putParams("secret", userInfo.secret)
                    .putParams("articleid", getIntent().getIntExtra("bookInfoId", 0))
                    .putParams("topicid", getIntent().getIntExtra(TOPICID, 0))
                    .putParams("content", content);
            dialog.show();
            builder.build().execute(new OkhttpResultCallback() {
                @Override
                public void onError(int errorCode, String errorMsg) {
                    if (!isFinishing()) {
                        // The dialog is hidden rather than dismissed, so the same dialog can be
                        // shown again on the next attempt.
                        dialog.hide();
                        Toast.makeText(getApplication(), R.string.check_network, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onResponse(int code, Object result) {
                    if (!isFinishing()) {
                        dialog.hide();
                        BaseResponseP baseResponseP = (BaseResponseP) result;
                        // The server's message is shown whatever the outcome; only an HTTP 200
                        // whose status is success closes the screen with RESULT_OK.
                        Toast.makeText(getApplication(), baseResponseP.message, Toast.LENGTH_SHORT).show();
                        if (code == HttpURLConnection.HTTP_OK && "success".equals(baseResponseP.status)) {
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                }
            }, BaseResponseP.class);
        }
    }
}
