/*
 * A static entry point that turns page events and custom events into ReportEvent objects. It hands
 * these, along with errors and device tokens, to the ReportManager for the given context. Page
 * timing relies on one process-wide onResumeTime: onResume stamps it and initializes
 * AnalyticsConfig, and onPause measures the time since then, so onResume must come before onPause.
 * The event types used here are 0 for an open, 1 for a page pause with a duration, and 3 for a
 * custom event.
 */
package com.drararia.analytics;

import android.content.Context;

import com.drararia.analytics.bean.ReportEvent;
import com.drararia.analytics.report.ReportManager;
import com.drararia.analytics.utils.ErrorHandler;

import java.util.HashMap;
import java.util.Map;

public class MobclickAgent {
    /**
     * Shared by all pages. It is 0 until the first onResume, and while it is 0 onPause skips
     * reporting.
     */
    private static long onResumeTime = 0;

    /**
     * @param catchException 设置是否捕捉程序异常错误
     */
    public static void setCatchUncaughtExceptions(Context context, boolean catchException) {
        AnalyticsConfig.setCatchException(context, catchException);
        // The new flag is saved before the ErrorHandler instance is obtained for the context.
        ErrorHandler.getInstance(context);
    }

    /**
     * @param continueMillis 设置2次启动时间间隔，超过次间隔将被认为2次启动
     */
    public static void setSessionContinueMillis(long continueMillis) {
        AnalyticsConfig.kContinueSessionMillis = continueMillis;
    }

    /**
     * @param isDebug debug模式
     */
    public static void setDebugMode(Context context, boolean isDebug) {
        AnalyticsConfig.setDebugger(context, isDebug);
    }

    /**
     * @param activity 页面消失时回调
     */
    public static void onPause(Context activity) {
        long duration = System.currentTimeMillis() - onResumeTime;
        // Durations of ten days (864,000,000 ms) or more are dropped. For example, a resume at
        // 1,000 ms and a pause at 6,000 ms reports a duration of 5,000 ms.
        if (onResumeTime != 0 && duration < 10 * 24 * 60 * 60 * 1000l) {
            ReportEvent event = new ReportEvent();
            // The simple class name of the passed context is reported, so passing an application
            // context reports that class instead of a page.
            String activityStr = activity.getClass().getSimpleName();
            event.type = 1;
            event.activityName = activityStr;
            event.duration = duration;
            event.time = System.currentTimeMillis();
            ReportManager.getInstance(activity).addReportEvent(event);
        }
    }

    /**
     * @param activity 页面显示
     */
    public static void onResume(Context activity) {
        onResumeTime = System.currentTimeMillis();
        AnalyticsConfig.init(activity);
    }

    /**
     * @param deviceTonken 上报设备推送token
     */
    public static void reportDeviceTonken(Context context, String deviceTonken) {
        ReportManager.getInstance(context).reportDeviceTonken(deviceTonken);
    }

    public static void reportError(Context context, String error) {
        ReportManager.getInstance(context).addReportError(error);
    }

    /**
     * @param error 错误分析,手动上传错误信息
     */
    public static void reportError(Context context, Throwable error) {
        ReportManager.getInstance(context).addReportError(error);
    }

    /**
     * @param activity 页面启动
     * @param name     activity name
     */
    public static void onOpen(Context activity, String name) {
        // Initializing here loads the saved flags even when onResume has not run yet.
        AnalyticsConfig.init(activity);
        ReportEvent event = new ReportEvent();
        event.type = 0;
        event.activityName = name;
        event.time = System.currentTimeMillis();
        ReportManager.getInstance(activity).addReportEvent(event);
    }

    /**
     * @param activity 页面启动
     */
    public static void onOpen(Context activity) {
        String activityStr = activity.getClass().getSimpleName();
        onOpen(activity, activityStr);
    }

    /**
     * @param eventId 自定义事件
     */
    public static void onEvent(Context context, String eventId) {
        // Without parameters, the event gets a new empty map and a duration of 0.
        onEvent(context, eventId, new HashMap<>());
    }

    /**
     * @param eventParams 事件参数
     */
    public static void onEvent(Context context, String eventId, Map<String, Object> eventParams) {
        onEvent(context, eventId, eventParams, 0);
    }


    /**
     * @param eventDuration 持续时间:代表该事件持续的时间,单位是毫秒(ms)
     */
    public static void onEvent(Context context, String eventId, Map<String, Object> eventParams, int eventDuration) {
        ReportEvent event = new ReportEvent();
        event.type = 3;
        event.time = System.currentTimeMillis();
        event.eventId = eventId;
        event.eventParams = eventParams;
        event.eventDuration = eventDuration;
        ReportManager.getInstance(context).addReportEvent(event);
    }

    /**
     * @return 生成的唯一标示
     */
    public static String getUUID(Context context) {
        return ReportManager.getInstance(context).getUUID();
    }

    /**
     * @param key 获取在线参数
     */
    public static String getConfigParams(Context context, String key) {
        return "";
    }


    public static void onKillProcess(Context context) {
        ReportManager.getInstance(context).reportAll();
    }

}
