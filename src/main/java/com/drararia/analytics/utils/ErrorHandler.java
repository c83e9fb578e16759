/*
 * Collects crash reports by acting as the process-wide uncaught-exception handler. getInstance
 * installs it at most once, and only if crash catching is enabled at the time of that call.
 * uncaughtException reports the crash and then passes it to the handler that was installed before,
 * so normal crash handling still follows. getCrashReport builds a text report of app version,
 * device and stack trace.
 */
package com.drararia.analytics.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.drararia.analytics.AnalyticsConfig;
import com.drararia.analytics.MobclickAgent;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 崩溃收集：AnalyticsConfig.isCatchException() 时成为未捕获异常的处理者，
 * 把崩溃经 MobclickAgent.reportError 记下，再交给原来的处理者。
 */
public class ErrorHandler implements Thread.UncaughtExceptionHandler {
    private static ErrorHandler instance;
    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private boolean installed = false;

    private ErrorHandler(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized ErrorHandler getInstance(Context context) {
        if (instance == null)
            instance = new ErrorHandler(context);
        if (AnalyticsConfig.isCatchException() && !instance.installed) {
            instance.installed = true;
            // The previous handler is saved before being replaced, so after reporting, the crash
            // continues to the system or to another library.
            instance.mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(instance);
        }
        return instance;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The flag is checked again here, so turning catching off later stops the reporting but
        // keeps the chaining.
        if (AnalyticsConfig.isCatchException()) {
            MobclickAgent.reportError(mContext, ex);
        }
        if (mDefaultHandler != null)
            mDefaultHandler.uncaughtException(thread, ex);
    }

    /**
     * @return 应用版本、设备信息和异常堆栈
     */
    public String getCrashReport(Context context, Throwable ex) {
        StringBuilder sb = new StringBuilder();
        try {
            // If the package info cannot be read, the version line is left out, and the device
            // line and stack trace are still returned.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            sb.append("versionName=").append(info.versionName)
                    .append(" versionCode=").append(info.versionCode).append("\n");
        } catch (Exception e) {
        }
        sb.append("model=").append(Build.MODEL).append(" sdk=").append(Build.VERSION.SDK_INT)
                .append(" release=").append(Build.VERSION.RELEASE).append("\n");
        StringWriter writer = new StringWriter();
        ex.printStackTrace(new PrintWriter(writer));
        sb.append(writer.toString());
        return sb.toString();
    }
}
