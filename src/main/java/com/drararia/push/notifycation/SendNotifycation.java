/*
 * Opens the screen that matches a push notification's body when the notification is tapped.
 */
package com.drararia.push.notifycation;

import android.content.Context;
import android.content.Intent;

import com.drararia.push.activity.AppDetailActivity;
import com.drararia.push.activity.AppListActivity;
import com.drararia.push.activity.BaseActivity;
import com.drararia.push.service.MyPushIntentService;

/**
 * 点击通知后打开推送的内容:一个应用打开详情,多个应用打开列表,其他打开本应用
 */
public class SendNotifycation {

    public static void startAppActivity(Context context, String body) {
        MyPushIntentService.CustomNotify bean = MyPushIntentService.buildCustomBean(body);
        Intent intent;
        // If the body does not parse or has no app ids, this app's launcher screen opens, and
        // nothing opens if there is no launcher screen. One id opens the detail screen; two or
        // more ids, or an empty array, open the list.
        if (bean == null || bean.appId == null) {
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (intent == null) return;
        } else if (bean.appId.length == 1) {
            intent = new Intent(context, AppDetailActivity.class);
            intent.putExtra(BaseActivity.DATA1, bean.appId[0]);
        } else {
            intent = new Intent(context, AppListActivity.class);
            intent.putExtra(BaseActivity.DATA1, bean.appId);
        }
        // pushId is attached whenever the body parsed, including the launcher case.
        if (bean != null) {
            intent.putExtra(BaseActivity.DATA_3, bean.pushId);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
