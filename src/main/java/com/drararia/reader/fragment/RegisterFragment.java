/*
 * Registration form that validates phone, password and confirmation, then sends the registration
 * request itself instead of delegating to the activity. A successful response is saved locally as
 * a UserInfo and returned to LoginActivity with code 200. The plain password is kept in
 * localPassword, while only the MD5.md5 result is sent. A failure shows the server's message or a
 * network toast. A loading dialog covers the request and both callbacks dismiss it; RxBus
 * registration spans onCreate to onDestroy.
 */
package com.drararia.reader.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.drararia.custom_library.bus.RxBus;
import com.drararia.custom_library.utils.MD5;
import com.drararia.reader.R;
import com.drararia.reader.activity.LoginActivity;
import com.drararia.reader.bean.UserInfo;
import com.drararia.reader.config.ConfigByDrararia;
import com.drararia.reader.constant.Constant;
import com.drararia.reader.customview.DialogCreate;

import okhttp3.OkhttpResultCallback;
import okhttp3.SimpleRequestBody;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

/**
 * 注册
 */
public class RegisterFragment extends BaseFragment implements View.OnClickListener {
    private String TAG = "RegisterFragment";
    private EditText pwd, surePwd;
    private ImageButton showPwd, cleanPwd;

    private EditText phone;
    private ImageButton cleanPhone;

    private Button register;
    private boolean isShowPwd = false;
    /**
     * Created on the first valid submit, after the request has been sent, and reused later; the
     * response callbacks dismiss it.
     */
    private Dialog dialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RxBus.get().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_register, null);
        initView(contentView);
        return contentView;
    }

    private void initView(View contentView) {
        phone = (EditText) contentView.findViewById(R.id.ed_phone);
        pwd = (EditText) contentView.findViewById(R.id.ed_pwd);
        surePwd = (EditText) contentView.findViewById(R.id.ed_sure_pwd);

        showPwd = (ImageButton) contentView.findViewById(R.id.ib_pwd_show);
        cleanPhone = (ImageButton) contentView.findViewById(R.id.ib_phone_clean);
        cleanPwd = (ImageButton) contentView.findViewById(R.id.ib_pwd_clean);
        cleanPhone.setOnClickListener(this);
        cleanPwd.setOnClickListener(this);
        showPwd.setOnClickListener(this);
        register = (Button) contentView.findViewById(R.id.bt_regster);
        register.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Handles the two clear buttons, the visibility toggle and submit. The clear-password
        // button empties only the first password field.
        switch (v.getId()) {
            case R.id.ib_phone_clean:
                phone.setText("");
                break;
            case R.id.ib_pwd_show:
                togglePwdShow();
                break;
            case R.id.ib_pwd_clean:
                pwd.setText("");
                break;
            case R.id.bt_regster:
                verify();
                break;
        }
    }

    /**
     * Toggles both password fields together so they always share one visibility. Each selection
     * call puts the cursor back at the end after the input type changes.
     */
    private void togglePwdShow() {
        if (isShowPwd) {
            isShowPwd = false;
            surePwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

            surePwd.setSelection(surePwd.getEditableText().length());
            pwd.setSelection(pwd.getEditableText().length());
        } else {
            isShowPwd = true;
            pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            surePwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

            surePwd.setSelection(surePwd.getEditableText().length());
            pwd.setSelection(pwd.getEditableText().length());
        }
        showPwd.setSelected(isShowPwd);
    }

    /**
     * Checks run in order and stop at the first failure with a toast and focus on that field: a
     * phone of at least 6 characters after trimming, a non-empty password, a non-empty
     * confirmation, then equal values. For example "abc" and " abc " both trim to "abc" and pass
     * the match.
     */
    private void verify() {
        String phoneStr = phone.getText().toString().trim();
        String pwdStr = pwd.getText().toString().trim();
        String surePwdStr = surePwd.getText().toString().trim();
        if (phoneStr.length() < 6) {
            phone.requestFocus();
            Toast.makeText(getContext(), R.string.alert_phone, Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(pwdStr)) {
            pwd.requestFocus();
            Toast.makeText(getContext(), R.string.alert_pwd, Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(surePwdStr)) {
            surePwd.requestFocus();
            Toast.makeText(getContext(), R.string.alert_pwd, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!surePwdStr.equals(pwdStr)) {
            surePwd.requestFocus();
            Toast.makeText(getContext(), R.string.alert_two_pwd, Toast.LENGTH_SHORT).show();
            return;
        }
        // The request is sent before the dialog is shown; the callbacks dismiss the dialog later.
        register(phoneStr, pwdStr);
        if (dialog == null) {
            dialog = DialogCreate.createLoadingDialog(getContext(), getString(R.string.registing));
        }
        dialog.show();
    }

    /**
     * 注册请求
     */
    private void register(final String userName, final String password) {
        // Sends the username, the MD5.md5 digest of the password and an email formed from the
        // username. The last argument to execute makes the result arrive as a UserInfo.
        SimpleRequestBody.Builder builder = new SimpleRequestBody.Builder();
        builder.get().url(Constant.REGISTER_URL).putParams("username", userName)
                .putParams("password", MD5.md5(password))
                .putParams("email", userName + "@mail.example");
        builder
                .build().execute(new OkhttpResultCallback() {
            /**
             * 错误的回调
             */
            @Override
            public void onError(int errorCode, String errorMsg) {
                // Callbacks can arrive after the fragment has left its activity; this check skips
                // the dialog and toast work in that case.
                if (getActivity() != null) {
                    dialog.dismiss();
                    Toast.makeText(getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
                }
            }

            /**
             * 注册请求的回调
             */
            @Override
            public void onResponse(int code, Object result) {
                if (getActivity() != null) {
                    dialog.dismiss();
                    UserInfo userInfo = (UserInfo) result;
                    // Only a status of "success" counts as registered; any other status shows the
                    // message sent by the server.
                    if (userInfo.status.equals("success")) {
                        // The plain password is stored locally, while the server received only its
                        // digest.
                        userInfo.localPassword = password;
                        DbManager dbManager = ConfigByDrararia.getDbManager(getContext());
                        try {
                            // Looks up a stored row with the same userId. Copying its id makes
                            // saveOrUpdate update that row instead of adding a second one for the
                            // same user.
                            UserInfo oldUseInfo = dbManager.selector(UserInfo.class).where("userId", "=", userInfo.userid).findFirst();
                            if (oldUseInfo != null) {
                                userInfo.id = oldUseInfo.id;
                            }
                            dbManager.saveOrUpdate(userInfo);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        ((LoginActivity) getActivity()).setResult(userInfo, 200);
                    } else {
                        Toast.makeText(getContext(), userInfo.message, Toast.LENGTH_SHORT).show();
                    }
                }

            }
        }, UserInfo.class);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.get().unregister(this);
    }
}
