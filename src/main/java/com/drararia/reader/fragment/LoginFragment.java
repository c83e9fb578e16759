/*
 * Collects a phone number and password, checks them locally, and hands the login to the hosting
 * LoginActivity while a loading dialog is shown. The outcome comes back as RxBus events:
 * "loginSuccess" passes the returned UserInfo and code 200 to the activity's setResult, and both
 * events close the dialog. Registration with the bus spans onCreate to onDestroy, so events are
 * delivered only while the fragment exists. The host must be a LoginActivity, because verify and
 * loginSuccess cast getActivity() to it.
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

import com.drararia.custom_library.bus.BusMethad;
import com.drararia.custom_library.bus.RxBus;
import com.drararia.reader.R;
import com.drararia.reader.activity.LoginActivity;
import com.drararia.reader.bean.UserInfo;
import com.drararia.reader.customview.DialogCreate;

/**
 * 登陆
 */
public class LoginFragment extends BaseFragment implements View.OnClickListener {
    private EditText pwd;
    private ImageButton showPwd;

    private EditText phone;
    private ImageButton cleanPhone;

    private String tag = "RegisterFragment";
    private Button login;
    /**
     * Whether the password is shown as plain text; it also drives the selected state of the toggle
     * button.
     */
    private boolean isShowPwd = false;
    /**
     * Created on the first submit that passes validation and reused afterwards; the bus handlers
     * dismiss it.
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
        View contentView = inflater.inflate(R.layout.fragment_login, null);
        initView(contentView);
        return contentView;
    }

    private void initView(View contentView) {
        phone = (EditText) contentView.findViewById(R.id.ed_phone);
        pwd = (EditText) contentView.findViewById(R.id.ed_pwd);
        login = (Button) contentView.findViewById(R.id.bt_login);

        showPwd = (ImageButton) contentView.findViewById(R.id.ib_pwd_show);
        cleanPhone = (ImageButton) contentView.findViewById(R.id.ib_phone_clean);

        login.setOnClickListener(this);
        cleanPhone.setOnClickListener(this);
        showPwd.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Routes the three views given this listener in initView; any other id is ignored.
        switch (v.getId()) {
            case R.id.ib_phone_clean:
                phone.setText("");
                break;
            case R.id.ib_pwd_show:
                togglePwdShow();
                break;
            case R.id.bt_login:
                verify();
                break;
        }
    }

    /**
     * Flips between the hidden and visible password input types. The selection call keeps the
     * cursor at the end of the text after the type changes.
     */
    private void togglePwdShow() {
        if (isShowPwd) {
            isShowPwd = false;
            pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            pwd.setSelection(pwd.getEditableText().length());
        } else {
            isShowPwd = true;
            pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            pwd.setSelection(pwd.getEditableText().length());
        }
        showPwd.setSelected(isShowPwd);
    }

    /**
     * Trims both fields. A phone shorter than 6 characters, or an empty password, shows a toast,
     * focuses that field and stops; for example "  12345 " trims to five characters and is
     * rejected.
     */
    private void verify() {
        String phoneStr = phone.getText().toString().trim();
        String pwdStr = pwd.getText().toString().trim();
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
        LoginActivity loginActivity = (LoginActivity) getActivity();
        // The login is started before the dialog is built and shown, and the activity receives
        // this fragment along with the credentials.
        loginActivity.login(phoneStr, pwdStr, this);
        if (dialog == null) {
            dialog = DialogCreate.createLoadingDialog(getContext(), getString(R.string.logining));
        }
        // The keyboard is hidden before the loading dialog covers the form.
        loginActivity.hideKeybord(pwd);
        dialog.show();
    }

    /**
     * Bus handler for a successful login. params[0] must be the UserInfo, which goes back to the
     * activity with result code 200.
     */
    @BusMethad(id = "loginSuccess")
    private void loginSuccess(Object... params) {
        LoginActivity loginActivity = (LoginActivity) getActivity();
        loginActivity.setResult((UserInfo) params[0], 200);
        dialog.dismiss();
    }

    /**
     * Bus handler for a failed login; it only closes the dialog and leaves the entered values for
     * another attempt.
     */
    @BusMethad(id = "loginError")
    private void loginError(Object... params) {
        dialog.dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.get().unregister(this);
    }
}
