/*
 * Stores analytics events and error reports in ReportDb and uploads them in batches on one
 * background thread. Each add call stores a row and bumps buffCount. startTask runs reportTask
 * only when buffCount exceeds ReportPolicy.MAX_BUFF and a network is active, and reportAll forces
 * the count past that limit. reportTask reads rows with state 0, posts the errors, then posts each
 * non-empty event group with the device uuid. A 200 reply deletes the sent rows; any other result
 * raises their errorCount until it passes AnalyticsConfig.retryCount, and then they are dropped.
 */
package com.drararia.analytics.report;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.drararia.analytics.AnalyticsConfig;
import com.drararia.analytics.ReportPolicy;
import com.drararia.analytics.bean.ErrorReport;
import com.drararia.analytics.bean.ReportEvent;
import com.drararia.analytics.db.ReportDb;
import com.drararia.analytics.net.HttpUtils;
import com.drararia.analytics.utils.DeviceUtil;
import com.drararia.analytics.utils.ErrorHandler;
import com.drararia.analytics.utils.LogUtil;
import com.drararia.analytics.utils.NetworkUtil;
import com.drararia.analytics.utils.PlatformDataUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportManager {
    private static final String TAG = "ReportManager";
    private static ReportManager instance;
    private Context mContext;
    private ReportDb dbUtils;
    private ScheduledThreadPoolExecutor threadPoolExecutor;
    /**
     * Counts rows added since the last run. It is reset to 0 when reportTask starts, so the next
     * automatic run needs another MAX_BUFF + 1 additions or a reportAll.
     */
    private int buffCount = 0;
    /**
     * Runs on threadPoolExecutor, so its blocking posts hold only that thread. Errors are sent
     * before the event check, so they go out even when no events are pending.
     */
    private Runnable reportTask = new Runnable() {
        @Override
        public void run() {
            buffCount = 0;
            // Both tables are read once per run, so rows inserted during a run wait for a later
            // run.
            List<ReportEvent> eventList = dbUtils.findEventByState(0, ReportEvent.class);
            List<ErrorReport> errorList = dbUtils.findEventByState(0, ErrorReport.class);

            if (errorList != null && errorList.size() > 0) {
                sendError(errorList);
            }
            if (eventList == null || eventList.size() <= 0)
                return;
            ReportHolder opens = new ReportHolder("opens");
            ReportHolder activitys = new ReportHolder("activitys");
            ReportHolder pagers = new ReportHolder("pagers");
            ReportHolder customEvents = new ReportHolder("events");
            // An event is in a holder's reportBeans exactly when its JSON is in that holder's
            // params, in the same order.
            makeParams(eventList, opens, activitys, pagers, customEvents);

            // A group is posted only when it has entries and a uuid is available. Without a uuid
            // its rows are neither deleted nor updated, so they stay in the database. While no
            // uuid is saved, each getUUID call here and in sendReport makes its own device-info
            // post.
            if (opens.params != null && opens.params.length() > 0 && !TextUtils.isEmpty(getUUID())) {
                String url = "http://analytics.example:8089/imSdk/restfulApi/deviceAction";
                sendReport(url, opens);
            }

            if (activitys.params != null && activitys.params.length() > 0 && !TextUtils.isEmpty(getUUID())) {
                String url = "http://analytics.example:8089/imSdk/restfulApi/deviceActivity";
                sendReport(url, activitys);
            }

            if (customEvents.params != null && customEvents.params.length() > 0 && !TextUtils.isEmpty(getUUID())) {
                String url = "http://analytics.example:8089/imSdk/restfulApi/customEvents";
                sendReport(url, customEvents);
            }
        }

        // Posts a map of "uuid" and the holder's array under mParamsName, which httpPost turns
        // into the JSON sent as data.
        private void sendReport(String url, ReportHolder holder) {
            Map<String, Object> params = new HashMap<>();
            params.put("uuid", getUUID());
            params.put(holder.mParamsName, holder.params);
            HttpUtils.ResponseObj respOb = HttpUtils.httpPost(url, params);
            // Only an exact 200 counts as success. A 300 from HttpUtils or any other status counts
            // as a failure for every row in the batch.
            if (respOb.code == 200) {
                for (ReportEvent event : holder.reportBeans) {
                    dbUtils.deleteById(event.id, ReportEvent.class);
                }
                LogUtil.logI(TAG, "上报成功====" + url);
            } else {
                for (ReportEvent event : holder.reportBeans) {
                    event.errorCount++;
                    // The check runs after the increment, so a row survives exactly retryCount
                    // failures. Example: if retryCount were 3, the row is updated after failures 1
                    // to 3 and deleted on the fourth, when errorCount reaches 4.
                    if (event.errorCount > AnalyticsConfig.retryCount)
                        dbUtils.deleteById(event.id, ReportEvent.class);
                    else
                        dbUtils.updateById(event);
                }
            }
        }


        // All pending errors go in one post, as a list of time/errorMsg maps under "errors", and
        // they share its outcome.
        private void sendError(List<ErrorReport> errorReportList) {
            List<Map> errors = new ArrayList<>();
            for (ErrorReport error : errorReportList) {
                errors.add(makeErrorParams(error));
            }
            Map<String, Object> params = new HashMap<>();
            params.put("uuid", getUUID());
            params.put("errors", errors);
            String url = "http://analytics.example:8089/imSdk/restfulApi/errorMsgLogs";
            HttpUtils.ResponseObj respOb = HttpUtils.httpPost(url, params);
            if (respOb.code == 200) {
                for (ErrorReport error : errorReportList) {
                    dbUtils.deleteById(error.id, ErrorReport.class);
                }
                LogUtil.logI(TAG, "上报成功====" + url);
            } else {
                for (ErrorReport error : errorReportList) {
                    error.errorCount++;
                    if (error.errorCount > AnalyticsConfig.retryCount)
                        dbUtils.deleteById(error.id, ErrorReport.class);
                    else
                        dbUtils.updateById(error);
                }
            }
        }
    };

    private ReportManager(Context context) {
        this.mContext = context;
        dbUtils = ReportDb.getInstance(context);
        // A single worker thread runs every upload and token report in order, so two reportTask
        // runs never overlap.
        threadPoolExecutor = new ScheduledThreadPoolExecutor(1);
    }

    /**
     * The first caller's context is kept for the life of the singleton, and contexts passed in
     * later calls are ignored.
     */
    public static synchronized ReportManager getInstance(Context context) {
        if (instance == null)
            instance = new ReportManager(context);
        return instance;
    }

    private void makeParams(List<ReportEvent> eventList
            , ReportHolder opens, ReportHolder activitys, ReportHolder pagers, ReportHolder customEvents) {
        // Types 0, 1 and 3 go to opens, activitys and customEvents. An event whose type matches no
        // case is not sent, deleted or updated.
        for (ReportEvent event : eventList) {
            switch (event.type) {
                case 0:
                    opens.params.put(makeOpenParams(event));
                    opens.reportBeans.add(event);
                    break;
                case 1:
                    activitys.params.put(makeActivityParams(event));
                    activitys.reportBeans.add(event);
                    break;
                case 2:
                    pagers.params.put(makePagerParams(event));
                    pagers.reportBeans.add(event);
                    break;
                case 3:
                    customEvents.params.put(makeEventParams(event));
                    customEvents.reportBeans.add(event);
                    break;
            }
        }
    }

    private JSONObject makeActivityParams(ReportEvent event) {
        JSONObject params = new JSONObject();
        try {
            params.put("activityName", event.activityName);
            params.put("duration", event.duration);
            params.put("packageName", mContext.getPackageName());
            params.put("time", event.time);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    private JSONObject makeEventParams(ReportEvent event) {
        JSONObject params = new JSONObject();
        try {
            params.put("time", event.time);
            params.put("eventId", event.eventId);
            params.put("eventParams", event.eventParams);
            params.put("eventDuration", event.eventDuration);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    private Map<String, Object> makePagerParams(ReportEvent event) {
        Map<String, Object> params = new HashMap<>();

        params.put("", "");


        return params;
    }

    private JSONObject makeOpenParams(ReportEvent event) {
        JSONObject params = new JSONObject();
        try {
            params.put("packageName", mContext.getPackageName());
            // Every open record carries action 1 together with the package, time and activity
            // name.
            params.put("action", 1);
            params.put("time", event.time);
            params.put("activityName", event.activityName);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }


    private Map<String, Object> makeDevInfoParams() {
        // This is the body of the registration post in getUUID. Values are read from
        // PlatformDataUtil, DeviceUtil and android.os.Build when the method is called.
        Map<String, Object> params = new HashMap<>();
        params.put("channelId", PlatformDataUtil.getChannelId(mContext));
        params.put("appKey", PlatformDataUtil.getAppkey(mContext));
        params.put("packageName", mContext.getPackageName());
        params.put("imei", DeviceUtil.getIMEI(mContext));
        params.put("imsi", DeviceUtil.getIMSI(mContext));
        params.put("model", Build.MODEL);
        params.put("mac", DeviceUtil.getLocalMacAddress(mContext));
        params.put("systemVer", Build.VERSION.RELEASE);
        params.put("resolution", DeviceUtil.getReso(mContext));
        params.put("devInfo", Build.DEVICE);
        params.put("fingerprint", Build.FINGERPRINT);
        params.put("releId", Build.ID);
        params.put("product", Build.PRODUCT);
        params.put("serial", Build.SERIAL);
        params.put("radioVer", Build.getRadioVersion());
        params.put("releTime", Build.TIME);
        return params;
    }

    private Map<String, Object> makeErrorParams(ErrorReport error) {
        Map<String, Object> params = new HashMap<>();
        params.put("time", error.time);
        params.put("errorMsg", error.errorMsg);
        return params;
    }


    public String getUUID() {
        // Returns the saved uuid if there is one. Otherwise it posts device info and reads "uuid"
        // from the JSON reply, saving it only when it is non-empty. On failure the result is null
        // or empty (optString gives "" when the field is absent), so callers test it with
        // TextUtils.isEmpty. The post blocks, so this must not run on the main thread.
        String uuid = AnalyticsConfig.getByPreferences(mContext, AnalyticsConfig.UUIDKEY);
        if (TextUtils.isEmpty(uuid)) {
            String url = "http://analytics.example:8089/imSdk/restfulApi/deviceReport";
            HttpUtils.ResponseObj respObj = HttpUtils.httpPost(url, makeDevInfoParams());
            if (respObj.code == 200) {
                try {
                    uuid = new JSONObject(respObj.result).optString("uuid");
                    if (!TextUtils.isEmpty(uuid))
                        AnalyticsConfig.saveByPreferences(mContext, AnalyticsConfig.UUIDKEY, uuid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return uuid;
    }

    public void reportDeviceTonken(final String deviceTonken) {
        // The token is posted only when it is non-empty and differs from the saved one. It is
        // saved only after a 200, so a failed post is retried on the next call with the same
        // token.
        threadPoolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String savedToken = AnalyticsConfig.getByPreferences(mContext, AnalyticsConfig.DEVICE_TONKEN);
                if (!savedToken.equals(deviceTonken) && !TextUtils.isEmpty(deviceTonken)) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("uuid", getUUID());
                    params.put("deviceToken", deviceTonken);
                    String url = "http://analytics.example:8089/imSdk/restfulApi/deviceTokenReport";
                    HttpUtils.ResponseObj respOb = HttpUtils.httpPost(url, params);
                    if (respOb.code == 200) {
                        AnalyticsConfig.saveByPreferences(mContext, AnalyticsConfig.DEVICE_TONKEN, deviceTonken);
                    }
                }
            }
        });

    }

    public void addReportEvent(ReportEvent event) {
        // The insert runs on the caller's thread, and an upload is only queued once the count
        // passes the limit. Example: if MAX_BUFF were 10, the 11th add since the last run
        // schedules reportTask.
        dbUtils.insertReport(event);
        buffCount += 1;
        startTask();
    }

    public void addReportError(String error) {
        ErrorReport errorReport = new ErrorReport();
        errorReport.errorMsg = error;
        errorReport.time = System.currentTimeMillis();
        dbUtils.insertReport(errorReport);
        buffCount += 1;
        startTask();
    }

    public void addReportError(Throwable error) {
        // Formats the throwable with ErrorHandler.getCrashReport and stores the resulting text
        // like any other error.
        addReportError(ErrorHandler.getInstance(mContext).getCrashReport(mContext, error));
    }

    public void reportAll() {
        // Setting the count one above the limit makes startTask's first test pass. The network
        // test still applies.
        buffCount = ReportPolicy.MAX_BUFF + 1;
        startTask();
    }

    private void startTask() {
        // When there is no network, nothing is scheduled and buffCount keeps its value, so the
        // first add after connectivity returns triggers a run.
        if (buffCount > ReportPolicy.MAX_BUFF && NetworkUtil.hasActiveNetwork(mContext)) {
            threadPoolExecutor.execute(reportTask);
        }
    }

    /**
     * A batch for one endpoint: params is sent under the key mParamsName, and reportBeans keeps
     * the matching rows so sendReport can delete or update them after the post.
     */
    class ReportHolder {
        public ReportHolder(String name) {
            this.mParamsName = name;
        }

        public JSONArray params = new JSONArray();
        public List<ReportEvent> reportBeans = new ArrayList<>();
        public String mParamsName;
    }
}
