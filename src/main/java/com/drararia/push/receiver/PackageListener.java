/*
 * Reacts to system package install and removal broadcasts and tells apps installed or removed
 * through a push download apart from those the user handled alone. onReceive stores the context
 * and the AppInfoDb instance in fields that report then reads, so report only works after they are
 * set. On install, the installed APK's MD5 is matched against a finished download record. On
 * removal, an InstallFinish record for the package is looked up and deleted. Each outcome is sent
 * as its own analytics event.
 */
package com.drararia.push.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.drararia.analytics.MobclickAgent;
import com.drararia.analytics.db.AppInfoDb;
import com.drararia.push.bean.AppInfo;
import com.drararia.push.datamanager.DataManager;
import com.drararia.push.utils.MD5;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PackageListener extends BroadcastReceiver {
    /**
     * These are internal codes for report, which handles any value other than ACTION_UNINSTALL as
     * an install.
     */
    private static int ACTION_INSTALL = 1;
    private static int ACTION_UNINSTALL = 2;
    private Context mContext;
    private AppInfoDb dbManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        // ADDED and REMOVED also arrive when an app is updated. The removal of an update carries
        // EXTRA_REPLACING and is not reported; its install is.
        String action = intent.getAction();   //获得Action
        mContext = context;
        dbManager = AppInfoDb.getInstance(context);
        DataManager dm = DataManager.getInstance(context);
      /*intent.getDataString()获取到的是 package:com.xxx.xxx,
        这里去掉前缀获取真实的包名。    */
        String packageName = intent.getDataString().replace("package:", "");
        // A record held by DataManager, if any, is marked InstallFinish and passed to notif only
        // after report has run its own database lookup.
        AppInfo appInfo = dm.getAppInfoByIdFormPackageName(packageName);
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {    //接收安装广播
            report(packageName, ACTION_INSTALL);
            if (appInfo != null) {
                appInfo.state = AppInfo.DownState.InstallFinish;
                dm.notif(appInfo);
            }
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)
                && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {    //接收卸载广播
            report(packageName, ACTION_UNINSTALL);
        }
        MobclickAgent.onKillProcess(context);
    }

    private void report(String packageName, int action) {
        PackageManager pm = mContext.getPackageManager();
        try {
            AppInfo appInfo = null;
            if (action == ACTION_UNINSTALL) {//卸载

                // Only the first match is used, and only if its packageName equals the removed
                // package. That record is deleted and reported as pushUninstall; otherwise
                // userUninstall carries just the package name.
                List<AppInfo> infos = dbManager.findAppInfoByPackageOrState(AppInfo.DownState.InstallFinish, AppInfo.class, packageName);
                if (infos != null && infos.size() > 0) {
                    appInfo = infos.get(0);
                }
                if (appInfo != null && packageName.equals(appInfo.packageName)) {
                    dbManager.deleteById(appInfo.id, AppInfo.class);
                    Map<String, Object> map = new HashMap<>();
                    map.put("pushId", appInfo.pushId);
                    map.put("packageName", appInfo.packageName);
                    map.put("appName", appInfo.title);
                    MobclickAgent.onEvent(mContext, "pushUninstall", map);
                } else {
                    Map<String, Object> map = new HashMap<>();
                    map.put("packageName", packageName);
                    MobclickAgent.onEvent(mContext, "userUninstall", map);
                }
            } else {
                // A push install needs both a DownFinish record for the package and an identical
                // APK, meaning the MD5 of the installed file at sourceDir must equal the md5
                // stored with the download. For example, a record whose md5 differs because
                // another build was installed falls through to userInstall.
                List<AppInfo> infos = dbManager.findAppInfoByPackageOrState(AppInfo.DownState.DownFinish, AppInfo.class, packageName);
                if (infos != null && infos.size() > 0) {
                    appInfo = infos.get(0);
                }

                // If the package can't be found here, the outer catch skips every event for this
                // install.
                ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, 0);
                String sourceApkPath = applicationInfo.sourceDir;
                String md5 = MD5.md5(new File(sourceApkPath));
                if (appInfo != null && md5.equals(appInfo.md5)) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("pushId", appInfo.pushId);
                    map.put("packageName", appInfo.packageName);
                    map.put("appName", appInfo.title);
                    MobclickAgent.onEvent(mContext, "pushInstall", map);
                    // Moving the record to InstallFinish is what lets a later removal find it as a
                    // push install.
                    appInfo.state = AppInfo.DownState.InstallFinish;
                    dbManager.updateById(appInfo);
                } else {
                    try {
                        // The user-facing app label is read for the userInstall event, and a
                        // failed lookup only drops that event.
                        String name = pm.getApplicationInfo(packageName, 0)
                                .loadLabel(pm).toString();
                        Map<String, Object> map = new HashMap<>();
                        map.put("packageName", packageName);
                        map.put("appName", name);
                        MobclickAgent.onEvent(mContext, "userInstall", map);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
