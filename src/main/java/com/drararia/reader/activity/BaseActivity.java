/*
 * Runs the shared setup for the app's screens. On creation it loads the user from the local
 * database into a static field that all subclasses share. It logs in over HTTP with a hashed
 * password, saves the returned user to the database and announces success or failure on RxBus with
 * the caller's tag. It also switches a loading overlay between progress and error states.
 * Subclasses must call initLoadview after setting their layout, before any show or hide call.
 */
package com.drararia.reader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drararia.custom_library.bus.RxBus;
import com.drararia.custom_library.utils.MD5;
import com.drararia.reader.R;
import com.drararia.reader.bean.UserInfo;
import com.drararia.reader.config.ConfigByDrararia;
import com.drararia.reader.constant.Constant;
import com.drararia.reader.utils.ImageOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import okhttp3.OkhttpResultCallback;
import okhttp3.SimpleRequestBody;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

public class BaseActivity extends AppCompatActivity {
    /**
     * Uses the runtime class, so each subclass logs under its own name.
     */
    public String TAG = getClass().getSimpleName();
    /**
     * Static, so one cached user is shared by every activity; login and logout change it for all
     * of them.
     */
    protected static UserInfo userInfo;
    /**
     * Request code for the login screen, matched again in onActivityResult.
     */
    public static int LOGINCODE = 1025;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getUserInfo();
    }

    protected DisplayImageOptions getImageOptions() {

        return ImageOptions.getDisOptions(0, 0);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar home/up button just closes this screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public UserInfo getUserInfo() {
        // The database is read only while nothing is cached; once a user is held, later calls
        // return it without querying.
        if (userInfo == null) {

            try {
                DbManager dbManager = ConfigByDrararia.getDbManager(getApplication());
                // Takes the first row ordered by logintime; with no rows the cache stays null and
                // null is returned.
                UserInfo useInfo = dbManager.selector(UserInfo.class).orderBy("logintime").findFirst();
                if (useInfo != null) {
                    userInfo = useInfo;
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }


        return userInfo;
    }

    public void hideKeybord(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    protected void updateUser() {
        UserInfo uInfo = getUserInfo();
        // With no cached user nothing happens; with a user lacking a name or saved password the
        // login screen is opened instead.
        if (uInfo != null) {
            if (!TextUtils.isEmpty(uInfo.uname) && !TextUtils.isEmpty(uInfo.localPassword)) {
                login(uInfo.uname, uInfo.localPassword, this);
            } else {
                startLoginActivity();
            }
        }
    }

    protected void startLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        // The result returns to onActivityResult under LOGINCODE.
        startActivityForResult(intent, LOGINCODE);
    }

    private View progressView;
    private View loadingRootView;
    private View errorView;
    private ImageView errorImg;
    private TextView errorMsg;
    private Button retyButton;

    protected void initLoadview() {
        loadingRootView = findViewById(R.id.rl_root_load);
        // Layouts without the loading root leave every overlay field unset, so the show and hide
        // methods below need a layout that contains these views.
        if (loadingRootView == null) return;
        progressView = findViewById(R.id.baseLoadingView);
        errorView = findViewById(R.id.retry_layout);
        errorImg = (ImageView) findViewById(R.id.show_error_img);
        errorMsg = (TextView) findViewById(R.id.show_error_text);
        retyButton = (Button) findViewById(R.id.show_error_retry);

        retyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The retry button routes to the tryAgain hook that subclasses override.
                tryAgain();
            }
        });

    }

    protected void showErrorView() {
        // Default network-error image and message, with the retry button shown.
        showErrorView(R.mipmap.net_error, "网络不给力，请稍后刷新", true);
    }

    protected void showErrorView(int imgResId, String msg, boolean showTryAgain) {
        errorImg.setImageResource(imgResId);
        errorMsg.setText(msg);
        retyButton.setVisibility(showTryAgain ? View.VISIBLE : View.GONE);
        setErrorVisibi(true);
    }

    protected void setProgressVisibi(boolean visibi) {
        // Progress and error share one root, so showing progress always hides the error view, and
        // hiding it hides the whole overlay.
        loadingRootView.setVisibility(visibi ? View.VISIBLE : View.GONE);
        errorView.setVisibility(View.GONE);
        progressView.setVisibility(visibi ? View.VISIBLE : View.GONE);
    }

    protected void setErrorVisibi(boolean visibi) {
        // The mirror of setProgressVisibi: showing the error always hides the progress view.
        loadingRootView.setVisibility(visibi ? View.VISIBLE : View.GONE);
        progressView.setVisibility(View.GONE);
        errorView.setVisibility(visibi ? View.VISIBLE : View.GONE);
    }

    /**
     * Empty by default; subclasses reload their data here.
     */
    protected void tryAgain() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is ignored, so listeners get whatever user is cached at that moment,
        // which may be null if login failed or was cancelled.
        if (requestCode == LOGINCODE) {
            RxBus.get().post("setUserView", true, userInfo);

        }
    }

    public void logout() {
        DbManager dbManager = ConfigByDrararia.getDbManager(getApplication());
        try {
            // Removes the cached user's row; clearing the field below makes the next getUserInfo
            // read the database again.
            dbManager.delete(userInfo);
        } catch (DbException e) {
            e.printStackTrace();
        }
        userInfo = null;
    }

    public void login(final String name, final String pwd, Object tag) {
        final SimpleRequestBody.Builder builder = new SimpleRequestBody.Builder();
        // The password is sent as an MD5 hash; the tag is both the request tag and the value
        // posted back, so listeners can tell which caller started the login.
        builder.get().url(Constant.LOGIN_URL).putParams("username", name).tag(tag).putParams("password", MD5.md5(pwd));
        builder.build().execute(new OkhttpResultCallback() {
            @Override
            public void onError(int code, String msg) {
                Log.d(TAG, msg);
                // On a network failure the previously cached user is posted, not a new one.
                RxBus.get().post("loginError", builder.getTag(), true, userInfo);
                Toast.makeText(getApplication(), R.string.check_network, Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onResponse(int code, Object result) {
                UserInfo tempUserInfo = (UserInfo) result;
                // Keeps the plain password locally so updateUser can log in again later.
                tempUserInfo.localPassword = pwd;
                if (tempUserInfo.status.equals("success")) {
                    DbManager dbManager = ConfigByDrararia.getDbManager(getApplication());
                    try {
                        UserInfo savedUser = dbManager.selector(UserInfo.class).where("userId", "=", tempUserInfo.userid).findFirst();
                        // keep the existing row id so the stored user is updated instead of duplicated
                        if (savedUser != null) {
                            tempUserInfo.id = savedUser.id;
                        }
                        // The cache is replaced before saving, so a failed save still leaves the
                        // new user in memory.
                        userInfo = tempUserInfo;
                        dbManager.saveOrUpdate(tempUserInfo);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    // Success is posted even if the database save above threw.
                    RxBus.get().post("loginSuccess", builder.getTag(), true, tempUserInfo);
                } else {
                    Toast.makeText(getApplication(), tempUserInfo.message, Toast.LENGTH_SHORT).show();
                    RxBus.get().post("loginError", builder.getTag(), true, tempUserInfo);
                }


            }
        }, UserInfo.class);
    }


}
