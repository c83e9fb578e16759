/*
 * Main shelf screen. It hosts the shelf fragment, a navigation drawer whose header shows the
 * logged-in user, toolbar actions for the store, search and user center, and an optional bottom
 * banner ad. Work that crosses components goes through RxBus events handled by the @BusMethad
 * methods, so the activity registers in onCreate and unregisters in onDestroy. Updates run as a
 * chain of events: onCreate posts checkUpdate, a positive server reply posts showUpdate with the
 * reply JSON, and the dialog's confirm button posts downloadApk with the URL, which installs the
 * file only when its signature matches the installed app.
 */
package com.drararia.reader;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.drararia.analytics.MobclickAgent;
import com.drararia.analytics.net.HttpUtils;
import com.drararia.analytics.utils.PlatformDataUtil;
import com.drararia.browser.utils.Utils;
import com.drararia.custom_library.bus.BusMethad;
import com.drararia.custom_library.bus.RxBus;
import com.drararia.custom_library.publiccache.PublicCacheManager;
import com.drararia.custom_library.utils.ApkUtils;
import com.drararia.reader.activity.BaseActivity;
import com.drararia.reader.activity.BookStoreActivity;
import com.drararia.reader.activity.SearchActivity;
import com.drararia.reader.activity.comment.CommentActivity;
import com.drararia.reader.activity.usercenter.UserCenterActivity;
import com.drararia.reader.config.ConfigByDrararia;
import com.drararia.reader.customview.CircleImageView;
import com.drararia.reader.customview.DialogCreate;
import com.drararia.reader.fragment.ShelfFragment;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MainActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {


    /**
     * Added in onCreate; onBackPressed asks it first whether it consumed the back press.
     */
    private ShelfFragment shelfFragment;

    private CircleImageView headIcon;
    private TextView headNickName;

    private TextView headLogin;
    private ImageView headSetting;
    private ImageView headMsg;
    /**
     * Kept in a field so the dialog's own click listener can dismiss it.
     */
    private Dialog updateDialog;
    private RelativeLayout adLayout;
    AdView adView;
    private FrameLayout contentView;
    private FragmentManager fragmentManager;
    private Map<String, Fragment> cacheFragment = new HashMap<>();
    private boolean adShow = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here lets the @BusMethad handlers receive events; the unregister call in
        // onDestroy is its pair.
        RxBus.get().register(this);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Must run after setContentView, since it looks up the drawer header and fills it through
        // setUserView.
        initLeftHeadView(navigationView);


        fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        shelfFragment = new ShelfFragment();
        transaction.add(R.id.main_content, shelfFragment);
        // commitAllowingStateLoss does not throw if the state was already saved, but the add may
        // then be lost on restore.
        transaction.commitAllowingStateLoss();
        updateUser();
        // The result comes back through onRequestPermissionsResult under request code 45.
        ActivityCompat.requestPermissions(this,
                new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"
                        , "android.permission.INTERNET"
                        , "android.permission.READ_SMS"}, 45);
        // Starts the update chain; checkUpdate receives this event.
        RxBus.get().post("checkUpdate", false);
        initBaidu();

    }

    /**
     * Adds a banner ad at the bottom of ad_layout when BuildConfig.BANNER_ID is neither empty nor
     * the literal text null; otherwise the layout is hidden. adShow records which branch ran.
     */
    private void initBaidu() {

        adLayout = (RelativeLayout) findViewById(R.id.ad_layout);
        String adPlaceId = BuildConfig.BANNER_ID;
        if (!TextUtils.isEmpty(adPlaceId) && !"null".equals(adPlaceId)) {
            adView = new AdView(this, adPlaceId);
            adView.setListener(new AdViewListener() {
                @Override
                public void onAdSwitch() {
                    Log.w("", "onAdSwitch");
                }

                @Override
                public void onAdShow(JSONObject info) {
                    // ad_layout becomes visible once an ad renders and is hidden again when a
                    // request fails.
                    adLayout.setVisibility(View.VISIBLE);
                    // 广告已经渲染出来
                    Log.w("", "onAdShow " + info.toString());
                }

                @Override
                public void onAdReady(AdView adView) {
                    // 资源已经缓存完毕，还没有渲染出来
                    Log.w("", "onAdReady " + adView);
                }


                @Override
                public void onAdFailed(String reason) {
                    // 广告请求失败
                    Log.w("", "onAdFailed " + reason);
                    adLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAdClick(JSONObject info) {
                }

                @Override
                public void onAdClose(JSONObject info) {
                    Log.w("", "onAdClose");

                }
            });

            RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,

                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            // Pins the banner to the bottom of ad_layout at full width and its own height.
            rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            adLayout.addView(adView, rllp);
            adShow = true;
        } else {
            adLayout.setVisibility(View.GONE);
            adShow = false;
        }


    }

    /**
     * Wires the drawer header's setting, message, login and user views to onClick, then fills the
     * header once.
     */
    private void initLeftHeadView(NavigationView navigationView) {
        View view = navigationView.getHeaderView(0);
        headSetting = (ImageView) view.findViewById(R.id.iv_slide_setting);
        View userView = view.findViewById(R.id.slide_user);
        headMsg = (ImageView) view.findViewById(R.id.iv_slide_msg);
        headIcon = (CircleImageView) view.findViewById(R.id.iv_slide_icon);
        headNickName = (TextView) view.findViewById(R.id.tv_slide_nickname);
        headLogin = (TextView) view.findViewById(R.id.tv_slide_login);
        headSetting.setOnClickListener(this);
        headMsg.setOnClickListener(this);
        headLogin.setOnClickListener(this);
        userView.setOnClickListener(this);
        setUserView();
    }


    @BusMethad(id = "loginSuccess")
    private void loginSuccess(Object... params) {
        setUserView();

    }

    @BusMethad(id = "loginError")
    private void loginError(Object... params) {


    }

    /**
     * Also reachable as a bus event. getUserInfo runs first and the header then reads userInfo:
     * null shows the default nickname, the login link and the default avatar; otherwise it shows
     * the name, plus the avatar from its URL when one is set.
     */
    @BusMethad(id = "setUserView")
    protected void setUserView(Object... params) {
        getUserInfo();
        headNickName.setText(userInfo == null ? getString(R.string.slide_nickname) : userInfo.name);
        headLogin.setVisibility(userInfo == null ? View.VISIBLE : View.GONE);
        if (userInfo != null && !TextUtils.isEmpty(userInfo.avatar)) {
            ImageLoader.getInstance().displayImage(userInfo.avatar, headIcon, getImageOptions());
        } else {
            headIcon.setImageResource(R.mipmap.user_defaut);
        }

    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {

            // The shelf fragment gets the press first; the exit check runs only when it returns
            // false.
            if (!shelfFragment.onBackPressed()) {
                long currentTime = System.currentTimeMillis();
                // Exit needs two presses within clickExitTime: presses at 10000 and 11200 ms
                // differ by 1200 < 1500 and close the screen, while a second press at 12000 only
                // restarts the window. preClickTime starts at 0, so the first press always shows
                // the snackbar.
                if (currentTime - preClickTime < clickExitTime) {
                    super.onBackPressed();
                } else {
                    Utils.showSnackbar(MainActivity.this, R.string.again_exit);
                    preClickTime = currentTime;
                }
            }
        }
    }

    long preClickTime;
    long clickExitTime = 1500;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Intent intent = null;
        if (id == R.id.action_bookstore) {
            intent = new Intent(this, BookStoreActivity.class);
            startActivity(intent);
            return true;
        } else if (id == R.id.action_search) {
            intent = new Intent(this, SearchActivity.class);
            startActivity(intent);
            return true;
        } else if (id == android.R.id.home) {
            if (null != userInfo) {
                intent = new Intent(this, UserCenterActivity.class);
                startActivity(intent);
            } else {
                startLoginActivity();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        Intent intent;
        // Only nav_camera starts an activity; the drawer closes for every item.
        if (id == R.id.nav_camera) {
            intent = new Intent(this, CommentActivity.class);
            startActivity(intent);
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    @Override
    public void onClick(View v) {
        Intent intent;
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        switch (v.getId()) {
            case R.id.iv_slide_setting:
                headNickName.setText("sdfsdfsdfsdf");
                break;
            case R.id.tv_slide_login:
                startLoginActivity();
                break;
            // Tapping the user area opens the user center only when logged in and closes the
            // drawer either way; the login link leaves the drawer open.
            case R.id.slide_user:

                if (null != userInfo) {
                    intent = new Intent(this, UserCenterActivity.class);
                    startActivity(intent);
                }

                drawer.closeDrawer(GravityCompat.START);
                break;
        }

    }


    /**
     * Asks the update service whether a newer build exists, sending the manifest's appoid, the
     * package name, update type 1 and the installed version code. Any failure (unknown package,
     * network, bad JSON) is only printed, so no dialog appears.
     */
    @BusMethad(id = "checkUpdate")
    private void checkUpdate(Object... para) {
        Log.e("checkUpdate", "checkUpdate");
        HashMap<String, Object> params = new HashMap<>();
        params.put("appoid", PlatformDataUtil.getmataData(getApplication(), "appoid"));
        String packageName = getPackageName();
        params.put("packagename", packageName);
        params.put("updatetype", 1);
        int versionCode = 1;
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(packageName, 0);
            // If getPackageInfo throws, the request is never sent, so the initial value of 1 never
            // reaches the server.
            versionCode = packageInfo.versionCode;
            params.put("versioncode", versionCode);
            HttpUtils.ResponseObj responseObj = HttpUtils.httpGet("http://www.update-service.example/restfulApi/checkAppVersion", params);
            if (responseObj.code == 200) {
                JSONObject jsonObject = new JSONObject(responseObj.result);
                String updateInfo = jsonObject.optString("updateinfo");
                // The dialog is requested only for updateinfo Y (in any case), an activity that is
                // not finishing and a non-empty updateurl; the whole reply goes along as the
                // event's argument.
                if ("Y".equalsIgnoreCase(updateInfo)) {
                    if (!isFinishing() && !TextUtils.isEmpty(jsonObject.optString("updateurl"))) {
                        RxBus.get().post("showUpdate", true, jsonObject);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Expects the reply JSON as para[0]: an empty array throws ArrayIndexOutOfBoundsException and
     * another type throws ClassCastException. The message is a fixed heading followed by
     * updateMsg.
     */
    @BusMethad(id = "showUpdate")
    private void showUpdate(Object... para) {
        Log.e("showUpdate", "showUpdate");
        JSONObject jsonObject = (JSONObject) para[0];
        String updateMsg = "有新的版本升级\n\n" + jsonObject.optString("updateMsg");
        final String updateurl = jsonObject.optString("updateurl");
        updateDialog = DialogCreate.createDialog(this, updateMsg, "不升级", "升级",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Any button dismisses the dialog; only bt_ok goes on to post downloadApk
                        // with the URL.
                        updateDialog.dismiss();
                        switch (v.getId()) {
                            case R.id.bt_ok:

                                RxBus.get().post("downloadApk", false, updateurl);
                                Toast.makeText(MainActivity.this, "正在下载中", Toast.LENGTH_SHORT).show();
                                break;

                        }
                    }
                });
        updateDialog.show();

    }

    /**
     * Downloads the file at para[0] into the configured download folder. It starts the install
     * only when the download returned 200 and hasMatchingSignature accepts the saved path held in
     * result.
     */
    @BusMethad(id = "downloadApk")
    private void downloadApk(Object... para) {
        String updateurl = (String) para[0];
        HttpUtils.ResponseObj responseObj = HttpUtils.downFile(updateurl, ConfigByDrararia.getDownPath(this).getAbsolutePath());
        if (responseObj.code == 200 && hasMatchingSignature(responseObj.result)) {
            ApkUtils.startInstall(this, responseObj.result);
        }
    }

    /**
     * Accepts the file only if the package manager can parse it as an archive with this app's
     * package name and its signature array equals the installed app's, element by element and in
     * order. An unparsable file, a missing or empty signature list, or any exception gives false.
     */
    private boolean hasMatchingSignature(String apkPath) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            if (archive == null || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return archive.signatures != null && archive.signatures.length > 0
                    && installed.signatures != null
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both analytics agents get the matching resume and pause calls.
        MobclickAgent.onResume(this);
        com.umeng.analytics.MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared public cache and stops bus delivery before the analytics agent's
        // process-end call.
        PublicCacheManager.getInstance().removeAllCache();
        RxBus.get().unregister(this);
        MobclickAgent.onKillProcess(this);
        if (adView != null) {
            adView.destroy();
        }

    }
}
