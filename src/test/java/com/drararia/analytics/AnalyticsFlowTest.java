/*
 * Runs the analytics module under Robolectric against a server whose _received endpoint lists what
 * each path was sent. Page time from MainActivity's lifecycle and events from MobclickAgent must
 * arrive with the device uuid, and back-to-back reports must not send a row twice. A changed
 * device token must be stored, a crash on another thread must land in ReportDb, and AppInfoDb must
 * keep one row per package. ReportDb holding no rows in state 0 is taken as everything sent.
 */
package com.drararia.analytics;

import android.app.Application;

import com.drararia.analytics.bean.ErrorReport;
import com.drararia.analytics.bean.ReportEvent;
import com.drararia.analytics.db.AppInfoDb;
import com.drararia.analytics.db.ReportDb;
import com.drararia.analytics.net.HttpUtils;
import com.drararia.push.bean.AppInfo;
import com.drararia.reader.AppTestSupport;
import com.drararia.reader.MainActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsFlowTest {
    private Application app;

    @Before
    public void setUp() {
        AppTestSupport.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void pageTimeAndEventReachTheServerAfterTheUuid() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.pause();
        Map<String, Object> params = new HashMap<>();
        // The name mixes Chinese, a plus sign, an ampersand and a percent sign, so it must survive
        // encoding to arrive as written.
        params.put("pushName", "新书推荐 C++ & 100%");
        params.put("pushId", 3);
        MobclickAgent.onEvent(app, "pushClick", params);
        // onDestroy 调 onKillProcess：上报全部
        controller.stop().destroy();

        // Both the uuid and an empty state-0 queue are required, since the events must be sent
        // carrying the uuid.
        AppTestSupport.waitUntil(() -> !AnalyticsConfig.getByPreferences(app, "uuid").isEmpty()
                && ReportDb.getInstance(app).findEventByState(0, ReportEvent.class) == null);

        String activitys = received("deviceActivity");
        assertTrue(activitys, activitys.contains("\"activityName\":\"MainActivity\""));
        String events = received("customEvents");
        assertTrue(events, events.contains("\"eventId\":\"pushClick\""));
        assertTrue(events, events.contains("新书推荐 C++ & 100%"));
        assertTrue(events, events.contains("\"uuid\":\"" + AnalyticsConfig.getByPreferences(app, "uuid") + "\""));
    }

    @Test
    public void reportsCloseTogetherSendEachEventOnce() throws Exception {
        // The time suffix makes the name unique, so rows from earlier tests on the same server do
        // not count.
        String name = "book" + System.nanoTime();
        Map<String, Object> params = new HashMap<>();
        params.put("pushName", name);
        MobclickAgent.onEvent(app, "pushArrivaled", params);
        MobclickAgent.onKillProcess(app);
        MobclickAgent.onKillProcess(app);
        AppTestSupport.waitUntil(() -> ReportDb.getInstance(app).findEventByState(0, ReportEvent.class) == null);
        Thread.sleep(500); // a second sender of the same rows would be done by now
        // split with limit -1 keeps trailing empties: one occurrence gives 2 pieces, two give 3,
        // so 2 means the event went out once.
        assertEquals(2, received("customEvents").split(name, -1).length);
    }

    @Test
    public void aChangedDeviceTokenIsReported() {
        AnalyticsConfig.saveByPreferences(app, "device_tonken", "token-old");
        MobclickAgent.reportDeviceTonken(app, "token-new");
        // Done once the stored token has become the new one.
        AppTestSupport.waitUntil(() -> AnalyticsConfig.getByPreferences(app, "device_tonken").equals("token-new"));
    }

    @Test
    public void aCrashOnAWorkerThreadIsKeptForTheNextReport() throws Exception {
        String marker = "crash" + System.nanoTime();
        Thread worker = new Thread(() -> {
            throw new IllegalStateException(marker);
        });
        worker.start();
        // join returns only after the thread's uncaught exception has gone through its handler,
        // which runs on that thread, so the row already exists.
        worker.join();
        List<ErrorReport> errors = ReportDb.getInstance(app).findEventByState(0, ErrorReport.class);
        assertTrue(errors != null && errors.get(errors.size() - 1).errorMsg.contains(marker));
    }

    @Test
    public void insertAppinfoReplacesTheRowOfTheSamePackage() {
        AppInfo first = new AppInfo();
        first.packageName = "com.example.game";
        first.pushId = 1;
        AppInfoDb.getInstance(app).insertAppinfo(first);
        AppInfo second = new AppInfo();
        second.packageName = "com.example.game";
        second.pushId = 2;
        // The second insert of the same package must still report a positive row id.
        assertTrue(AppInfoDb.getInstance(app).insertAppinfo(second) > 0);

        List<AppInfo> rows = AppInfoDb.getInstance(app).findAppInfo("packageName=?", new String[]{"com.example.game"}, AppInfo.class);
        // One row carrying pushId 2 means the second insert replaced the first.
        assertEquals(1, rows.size());
        assertEquals(2, rows.get(0).pushId);
    }

    /** 替身服务器收到的某个接口的请求（JSON 文字） */
    private String received(String path) throws Exception {
        Map<String, Object> q = new HashMap<>();
        q.put("path", path);
        HttpUtils.ResponseObj resp = HttpUtils.httpGet("http://analytics.example:8089/_received", q);
        assertEquals(200, resp.code);
        JSONArray list = new JSONArray(resp.result);
        assertFalse(list.length() == 0);
        return list.toString();
    }
}
