/*
 * Handles the broadcasts fired when a custom push notification is tapped or swiped away. Both
 * broadcasts carry the raw push JSON under MyPushIntentService.BODY, and onReceive turns it back
 * into a CustomNotify. On a tap, onReceive opens the app, removes the notification and records the
 * click. On a dismissal, it only records the dismissal; both recordings go through utrackIsClick.
 */
package com.drararia.push.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drararia.analytics.MobclickAgent;
import com.drararia.push.notifycation.SendNotifycation;
import com.drararia.push.service.MyPushIntentService;
import com.umeng.message.UTrack;
import com.umeng.message.entity.UMessage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Title: NotifycationClickOrDismisse
 * <p>
 * Description: 处理通知栏点击和删除广播
 */
public class NotifycationClickOrDismisse extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // These action strings are rebuilt from the package name exactly as in
            // MyPushIntentService.sendNotify, and an action matching neither falls through with no
            // effect.
            String ACTION_CLICK = context.getPackageName() + ".broad.actionclick";
            String ACTION_DISMISSE = context.getPackageName() + ".borad.actiondismisse";
            String action = intent.getAction();
            String body = intent.getStringExtra(MyPushIntentService.BODY);
            MyPushIntentService.CustomNotify bean = MyPushIntentService.buildCustomBean(body);
            if (action.equals(ACTION_CLICK)) {//点击消息,业务自己处理
                SendNotifycation.startAppActivity(context, body);
                // The notification builder sets no auto-cancel, so the tapped notification is
                // removed here using the same pushId it was posted under.
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(bean.pushId);
                utrackIsClick(context, true, body, bean);
            } else if (action.equals(ACTION_DISMISSE)) {//删除消息
                utrackIsClick(context, false, body, bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds a UMessage from the full push JSON so UTrack can attribute the click or dismissal.
     * It then logs a matching pushClick or pushDismissed event with the title and pushId. Any
     * parse or tracking exception is printed and swallowed.
     */
    public void utrackIsClick(Context context, boolean isClick, String body, MyPushIntentService.CustomNotify bean) {
        try {
            UMessage umsg = new UMessage(new JSONObject(body));
            if (isClick) {//第一个参数为上下文，第二个参数为umeng平台传递到手机端的UMessage消息
                UTrack.getInstance(context).trackMsgClick(umsg);
                Map<String, Object> map = new HashMap<>();
                map.put("pushName", bean.title);
                map.put("pushId", bean.pushId);
                MobclickAgent.onEvent(context, "pushClick", map);
            } else {
                UTrack.getInstance(context).trackMsgDismissed(umsg);
                Map<String, Object> map = new HashMap<>();
                map.put("pushName", bean.title);
                map.put("pushId", bean.pushId);
                MobclickAgent.onEvent(context, "pushDismissed", map);
            }
            MobclickAgent.onKillProcess(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
