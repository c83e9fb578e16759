/*
 * Exercises the push module under Robolectric: a message fed to MyPushIntentService must become a
 * custom notification whose tap, swipe and install follow-ups are tracked. The detail and list
 * pages that the notification opens must load, download, cancel and restore correctly. push builds
 * the message with body and waits for the notification whose id is the push id, and reported polls
 * the analytics server's _received listing. Pages take the app id, or an array of ids, in the
 * dataa1 extra, and each asynchronous load is awaited with waitUntil on a view's text or child
 * count.
 */
package com.drararia.push;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drararia.analytics.db.AppInfoDb;
import com.drararia.push.activity.AppDetailActivity;
import com.drararia.push.activity.AppListActivity;
import com.drararia.push.adapter.AppListAdapter;
import com.drararia.push.bean.AppInfo;
import com.drararia.push.datamanager.DataManager;
import com.drararia.push.datamanager.ResultCallback;
import com.drararia.push.download.DownloadUtils;
import com.drararia.push.receiver.PackageListener;
import com.drararia.push.service.MyPushIntentService;
import com.drararia.push.utils.DeviceUtil;
import com.drararia.push.view.ScreenShotsImageView;
import com.drararia.reader.AppTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static com.drararia.reader.AppTestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The push module as the push SDK and Android drive it, against the stand-in push and analytics servers. */
@RunWith(RobolectricTestRunner.class)
public class PushFlowTest {
    /**
     * Base address for the icon files named in each message.
     */
    private static final String FILES = "http://push-service.example:8089/imSdk/files/";
    private Application app;
    private NotificationManager nm;

    @Before
    public void setUp() {
        AppTestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * body(7, "1001") gives msg_id m7, appId ["1001"] and pushId 7; several ids are joined into
     * one JSON array. Ids are inserted without escaping, so they must hold no quotes.
     */
    private static String body(int pushId, String... appIds) {
        return "{\"display_type\":\"custom\",\"msg_id\":\"m" + pushId + "\",\"body\":{\"custom\":{\"appId\":[\""
                + String.join("\",\"", appIds) + "\"],\"ticke\":\"新应用\",\"title\":\"记事本上新\",\"text\":\"快来试试\","
                + "\"icon\":\"" + FILES + "app_icon_1001.png\",\"bigIcon\":\"" + FILES + "app_big_1001.png\",\"pushId\":" + pushId + "}}}";
    }

    /** The push SDK starts the service with the message in the "body" extra. */
    private Notification push(int pushId, String... appIds) {
        Intent intent = new Intent(app, MyPushIntentService.class).putExtra("body", body(pushId, appIds));
        // startCommand hands the intent to the service, whose work may finish on another thread,
        // so the test polls for the notification.
        Robolectric.buildIntentService(MyPushIntentService.class, intent).create().startCommand(0, 1);
        // The notification id equals the push id, which keeps several notifications in one test
        // apart.
        waitUntil(() -> shadowOf(nm).getNotification(pushId) != null);
        return shadowOf(nm).getNotification(pushId);
    }

    private static String received(String path) throws Exception {
        // path is appended unencoded, so only plain names such as customEvents work.
        HttpURLConnection c = (HttpURLConnection) new URL("http://analytics.example:8089/_received?path=" + path).openConnection();
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads the whole response, the JSON listing, before the stream closes.
            in.transferTo(out);
            return out.toString("UTF-8");
        }
    }

    /**
     * Any failure, such as an error reply or an unreachable server, reads as false so waitUntil
     * keeps polling instead of failing.
     */
    private static boolean reported(String path, String text) {
        try {
            return received(path).contains(text);
        } catch (Exception e) {
            return false;
        }
    }

    private AppDetailActivity openDetail(String appId) {
        Intent intent = new Intent(app, AppDetailActivity.class).putExtra("dataa1", appId).putExtra("data3", 7);
        AppDetailActivity page = Robolectric.buildActivity(AppDetailActivity.class, intent).setup().get();
        TextView title = page.findViewById(R.id.tv_title);
        // A non-empty title means the server's data for the app has been bound.
        waitUntil(() -> title.getText().length() > 0);
        return page;
    }

    @Test
    public void pushMessageShowsCustomNotification() {
        Notification n = push(7, "1001");
        // apply inflates the RemoteViews into a real view so its text can be read.
        View view = n.contentView.apply(app, new FrameLayout(app));
        assertEquals("记事本上新", ((TextView) view.findViewById(R.id.notification_title)).getText().toString());
        assertEquals("快来试试", ((TextView) view.findViewById(R.id.notification_text)).getText().toString());
    }

    @Test
    public void tapOpensDetailPageWithServerData() throws Exception {
        Notification older = push(7, "1001");
        push(9, "1002"); // a newer push leaves the older notification working
        older.contentIntent.send();
        // Runs the activity start and anything else the tap posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AppDetailActivity.class.getName(), started.getComponent().getClassName());
        // One of the two notifications is gone after the tap.
        assertEquals(1, shadowOf(nm).size());
        AppDetailActivity page = Robolectric.buildActivity(AppDetailActivity.class, started).setup().get();
        TextView title = page.findViewById(R.id.tv_title);
        // 记事本 is the name the server returns for app 1001.
        waitUntil(() -> "记事本".contentEquals(title.getText()));
        waitUntil(() -> reported("customEvents", "pushClick"));
    }

    @Test
    public void withoutAnAppIdTheDetailShowsDataErrorAndCloses() {
        Intent intent = new Intent(app, AppDetailActivity.class).putExtra("dataa1", "");
        ActivityController<AppDetailActivity> page = Robolectric.buildActivity(AppDetailActivity.class, intent).setup();
        // An empty app id shows the error text at once, without any network wait.
        assertEquals("数据异常", ((TextView) page.get().findViewById(R.id.show_error_text)).getText().toString());
        page.pause().stop().destroy();
    }

    @Test
    public void swipeAwayIsTracked() throws Exception {
        // deleteIntent is what the system fires when a notification is swiped away.
        push(8, "1001").deleteIntent.send();
        waitUntil(() -> reported("customEvents", "pushDismissed"));
    }

    @Test
    public void detailDownloadRunsToInstall() {
        AppDetailActivity page = openDetail("1001");
        TextView down = page.findViewById(R.id.bt_down);
        down.performClick();
        // The button reads 安装 once the download has finished; the second click then starts the
        // installer.
        waitUntil(() -> "安装".contentEquals(down.getText()));
        down.performClick();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void descriptionExpandsAndCollapses() {
        AppDetailActivity page = openDetail("1001");
        TextView details = page.findViewById(R.id.details);
        page.findViewById(R.id.ll_detail).performClick();
        // Expanding raises the description to 50 lines, and collapsing returns it to 4.
        assertEquals(50, details.getMaxLines());
        page.findViewById(R.id.ll_detail).performClick();
        assertEquals(4, details.getMaxLines());
    }

    @Test
    public void screenshotOpensPopupAtIt() {
        AppDetailActivity page = openDetail("1001");
        // The scroll view's single child is the row holding one view per screenshot; app 1001 has
        // three.
        ViewGroup shots = (ViewGroup) ((ViewGroup) page.findViewById(R.id.introduction_screen_shot_horizontalScrollView)).getChildAt(0);
        assertEquals(3, shots.getChildCount());
        shots.getChildAt(1).performClick();
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        // Tapping the second shot opens the pager at index 1, the shot that was tapped.
        assertEquals(1, ((ViewPager) pop.getContentView().findViewById(R.id.push_pager)).getCurrentItem());
    }

    @Test
    public void recommendationOpensItsOwnPage() {
        AppDetailActivity page = openDetail("1001");
        ViewGroup row = page.findViewById(R.id.ll_recommend);
        waitUntil(() -> row.getChildCount() == 2);
        row.getChildAt(0).findViewById(R.id.iv_icon).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        // The first recommendation for 1001 is app 1002, whose page then loads its own title.
        assertEquals("1002", started.getStringExtra("dataa1"));
        AppDetailActivity other = Robolectric.buildActivity(AppDetailActivity.class, started).setup().get();
        assertEquals("天气小助手", ((TextView) other.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void listFromPushDownloadsCancelsAndKeepsIdsThroughRestore() throws Exception {
        push(9, "1001", "1002").contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        // Two ids in the message open the list page with both ids as a string array.
        assertArrayEquals(new String[]{"1001", "1002"}, started.getStringArrayExtra("dataa1"));
        ActivityController<AppListActivity> controller = Robolectric.buildActivity(AppListActivity.class, started).setup();
        RecyclerView list = controller.get().findViewById(R.id.recyclerview);
        waitUntil(() -> list.getChildCount() == 2);

        // Holds the download thread once it is running, so that the row can be cancelled mid-download.
        CountDownLatch release = new CountDownLatch(1);
        DataManager.getInstance(app).addDownListener(info -> {
            // Only a non-main thread reporting state 123 is parked, so the main thread never
            // blocks and the row stays in its downloading state until released.
            if (info.state == 123 && Looper.myLooper() != Looper.getMainLooper()) {
                try {
                    release.await();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        TextView rowButton = list.getChildAt(0).findViewById(R.id.tv_down);
        rowButton.performClick();
        // 取消 shows while the download runs; clicking it cancels.
        waitUntil(() -> "取消".contentEquals(rowButton.getText()));
        rowButton.performClick();
        // Released only after the cancel click, so the download thread resumes into a cancelled
        // task.
        release.countDown();
        waitUntil(() -> "下载".contentEquals(rowButton.getText()));
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.ll_progress).getVisibility());
        // The cancelled task must also leave the downloading list.
        waitUntil(() -> DataManager.getInstance(app).getDownloadingData().isEmpty());

        Bundle saved = new Bundle();
        controller.saveInstanceState(saved);
        // The new intent carries no ids, so two rows after the restore prove the ids came back
        // from the saved state.
        AppListActivity restored = Robolectric.buildActivity(AppListActivity.class, new Intent(app, AppListActivity.class))
                .setup(saved).get();
        RecyclerView restoredList = restored.findViewById(R.id.recyclerview);
        waitUntil(() -> restoredList.getChildCount() == 2);
    }

    @Test
    public void installAndRemovalOfPushedAppAreReported() {
        // A one-element array lets the callback hand its result out of the anonymous class.
        AppInfo[] got = new AppInfo[1];
        DataManager dm = DataManager.getInstance(app);
        dm.getAppinfoForServer(new String[]{"1003"}, new ResultCallback() {
            @Override
            public void onSuccess(int statu, Object data) {
                List<AppInfo> infos = (List<AppInfo>) data;
                dm.setAppinfoStatu(infos, 11);
                got[0] = infos.get(0);
                DownloadUtils.getInstance(app).addDownTask(got[0]);
            }

            @Override
            public void onError(int code, String error) {
            }
        });
        // Waits until the download that the callback queued has finished.
        waitUntil(() -> got[0] != null && got[0].state == AppInfo.DownState.DownFinish);

        PackageInfo pi = new PackageInfo();
        pi.packageName = "example.pushapp.words";
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pi.packageName;
        // sourceDir points at the downloaded file, tying the installed package to the pushed app.
        pi.applicationInfo.sourceDir = got[0].filePath;
        shadowOf(app.getPackageManager()).installPackage(pi);
        // Robolectric registers manifest receivers without their data scheme, so the package broadcasts name
        // the receiver that the manifest declares for them.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:example.pushapp.words"))
                .setClass(app, PackageListener.class));
        // The install broadcast is reported as pushInstall.
        waitUntil(() -> reported("customEvents", "pushInstall"));
        // An update first removes the old version, with EXTRA_REPLACING: the pushed app's record stays.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:example.pushapp.words"))
                .putExtra(Intent.EXTRA_REPLACING, true).setClass(app, PackageListener.class));
        shadowOf(Looper.getMainLooper()).idle();
        // After a replacing removal, the pushed app's record is still found by its package.
        assertNotNull(AppInfoDb.getInstance(app).findAppInfoByPackageOrState(130, AppInfo.class, "example.pushapp.words"));

        // A plain removal, with no EXTRA_REPLACING, is an uninstall and is reported as
        // pushUninstall.
        shadowOf(app.getPackageManager()).deletePackage("example.pushapp.words");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:example.pushapp.words"))
                .setClass(app, PackageListener.class));
        waitUntil(() -> reported("customEvents", "pushUninstall"));
    }

    @Test
    public void installedRowInARecycledDownloadingHolderShowsItsSummary() {
        AppInfo downloading = new AppInfo();
        downloading.state = AppInfo.DownState.Downloading;
        AppInfo installed = new AppInfo();
        installed.state = AppInfo.DownState.InstallFinish;
        AppListAdapter adapter = new AppListAdapter(Arrays.asList(downloading, installed), app, null);
        AppListAdapter.MyViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(app), 0);
        // Binding a downloading row and then an installed row into the same holder mimics
        // recycling; the progress area must end hidden after the second bind.
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.ll_progress).getVisibility());
    }

    @Test
    public void deviceChecksAnswerOnAPlainDevice() {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20); // 4 GB free
        assertTrue(DeviceUtil.isSDCardEnough(100));
        // READ_PHONE_STATE not granted: Robolectric's package manager grants the app all that its manifest asks for.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).requestedPermissions = new String[0];
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        // Without the permission, the IMEI lookup falls back to "0".
        assertEquals("0", DeviceUtil.getImei(app));
    }

    @Test
    public void detailLayoutAtAnOffsetPlacesItsPartsAtItsOwnTop() {
        FrameLayout parent = new FrameLayout(app);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -1);
        // The inflated detail layout sits 40 px below the parent's top.
        lp.topMargin = 40;
        parent.addView(View.inflate(app, R.layout.activity_app_detail, null), lp);
        parent.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 480, 800);
        assertEquals(0, parent.findViewById(R.id.scroll_view).getTop());
        // Its bounds are relative to the inflated root, so the scroll view runs from 0 to 800 - 40
        // = 760.
        assertEquals(760, parent.findViewById(R.id.scroll_view).getBottom());
    }

    @Test
    public void screenshotOnAPagerTakesTheWholeDrag() {
        ScreenShotsImageView image = new ScreenShotsImageView(app);
        image.setViewPager(new ViewPager(app));
        // Returning true on ACTION_DOWN claims the gesture, so the rest of the drag comes to the
        // image, not the pager.
        assertTrue(image.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
    }
}
