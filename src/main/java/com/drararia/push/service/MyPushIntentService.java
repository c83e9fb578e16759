/*
 * Receives push messages, turns the custom ones into notifications with custom layouts, and wires
 * their tap and swipe-away actions to NotifycationClickOrDismisse. onMessage passes the raw JSON
 * body to sendNotify, which parses it with buildCustomBean and reports a pushArrivaled event.
 * sendNotify then downloads optional icons, fills a normal RemoteViews and, from Jelly Bean on, an
 * expanded one, and posts the notification under the message's pushId. The receiver also calls
 * buildCustomBean to rebuild the same CustomNotify from the body carried in the PendingIntents.
 */
package com.drararia.push.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.drararia.analytics.MobclickAgent;
import com.drararia.analytics.net.DownloadPrograssListener;
import com.drararia.analytics.net.HttpUtils;
import com.drararia.push.R;
import com.drararia.push.config.ConfigByDrararia;
import com.drararia.push.receiver.NotifycationClickOrDismisse;
import com.umeng.message.UmengMessageService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Title: MyPushIntentService
 * <p>
 * Description: 接收友盟推送消息并显示自定义通知
 */
public class MyPushIntentService extends UmengMessageService {

    private static final String TAG = MyPushIntentService.class.getName();
    /**
     * This extra key is shared with NotifycationClickOrDismisse, and the same full JSON body
     * travels under it from the push intent into both PendingIntents.
     */
    public static final String BODY = "body";

    @Override
    public void onMessage(Context context, Intent intent) {
        try {
            String body = intent.getStringExtra(BODY);
            Log.e(TAG, body);
            sendNotify(context, body);
        } catch (Exception e) {
            // Any failure while parsing, downloading or posting is only logged here.
            Log.e(TAG, e.getMessage());
        }
    }

    private void sendNotify(Context context, String body) {
        String ACTION_CLICK = context.getPackageName() + ".broad.actionclick";
        String ACTION_DISMISSE = context.getPackageName() + ".borad.actiondismisse";
        CustomNotify bean = buildCustomBean(body);
        // A null bean means the body had no custom display_type or failed to parse, and then no
        // notification or arrival event is produced.
        if (bean != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("pushId", bean.pushId);
            MobclickAgent.onEvent(this, "pushArrivaled", map);
            MobclickAgent.onKillProcess(context);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

            Intent clickIntent = new Intent(context, NotifycationClickOrDismisse.class);
            clickIntent.setAction(ACTION_CLICK);
            // The whole body is attached, not just the pushId, because the receiver needs it to
            // rebuild both the CustomNotify and the UMessage for tracking.
            clickIntent.putExtra(BODY, body);
            // Both PendingIntents use the push id as request code but differ by action, so they
            // stay separate, and each notification keeps its own.
            PendingIntent contentIntent = PendingIntent.getBroadcast(context, bean.pushId, clickIntent, PendingIntent.FLAG_CANCEL_CURRENT);

            Intent dismisseIntent = new Intent(context, NotifycationClickOrDismisse.class);
            dismisseIntent.setAction(ACTION_DISMISSE);
            dismisseIntent.putExtra(BODY, body);
            // As with the click intent, FLAG_CANCEL_CURRENT drops any earlier PendingIntent with
            // the same action and pushId. A repeated pushId therefore delivers the newest body
            // rather than a stale one.
            PendingIntent deleteIntent = PendingIntent.getBroadcast(context, bean.pushId, dismisseIntent, PendingIntent.FLAG_CANCEL_CURRENT);

            builder.setContentIntent(contentIntent);
            builder.setDeleteIntent(deleteIntent);
            builder.setTicker(bean.ticke);
            builder.setSmallIcon(R.drawable.ic_discuss);
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            // Pattern values alternate off and on in milliseconds: wait 2000, vibrate 1000, then
            // stay off for 4000.
            builder.setVibrate(new long[]{2000, 1000, 4000});
            Notification notification = builder.build();
            // The built notification's content view is replaced by this custom layout afterwards,
            // so the builder itself gets no title or text.
            RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.notification_view);

            remoteView.setTextViewText(R.id.notification_title, bean.title);
            remoteView.setTextViewText(R.id.notification_text, bean.text);
            Bitmap icon = null;
            if (!TextUtils.isEmpty(bean.icon)) {
                // Only a 200 response leads to decoding, with obj.result used as the file path.
                // Any other code leaves icon null and keeps the layout's own image.
                HttpUtils.ResponseObj obj = HttpUtils.downFile(bean.icon, ConfigByDrararia.getIconCacheFile(context).getAbsolutePath(), new DownloadPrograssListener() {
                    @Override
                    public void onProgress(long currentBytes, long contentLength, boolean done) {

                    }

                    @Override
                    public boolean cancel() {
                        return false;
                    }
                });
                if (obj.code == 200) {
                    icon = BitmapFactory.decodeFile(obj.result);
                }
            }
            if (icon != null) {
                remoteView.setImageViewBitmap(R.id.notification_large_icon, icon);
            }
            notification.contentView = remoteView;
            // The expanded view is set only from Jelly Bean on, where bigContentView exists. The
            // optional big image is hidden with GONE when it couldn't be loaded.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                Bitmap bigIcon = null;
                if (!TextUtils.isEmpty(bean.bigIcon)) {
                    HttpUtils.ResponseObj obj = HttpUtils.downFile(bean.bigIcon, ConfigByDrararia.getIconCacheFile(context).getAbsolutePath(), new DownloadPrograssListener() {
                        @Override
                        public void onProgress(long currentBytes, long contentLength, boolean done) {

                        }

                        @Override
                        public boolean cancel() {
                            return false;
                        }
                    });
                    if (obj.code == 200) {
                        bigIcon = BitmapFactory.decodeFile(obj.result);
                    }
                }
                RemoteViews bigContentView = new RemoteViews(context.getPackageName(), R.layout.notification_view_big);
                if (bigIcon != null) {
                    bigContentView.setImageViewBitmap(R.id.iv_bigicon, bigIcon);
                } else {
                    bigContentView.setViewVisibility(R.id.iv_bigicon, View.GONE);
                }
                if (icon != null) {
                    bigContentView.setImageViewBitmap(R.id.notification_large_icon, icon);
                }
                bigContentView.setTextViewText(R.id.notification_title, bean.title);
                bigContentView.setTextViewText(R.id.notification_text, bean.text);
                notification.bigContentView = bigContentView;
            }
            NotificationManager mNm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The pushId doubles as the notification id, so a later push with the same id replaces
            // this one, and the receiver cancels by the same value. A missing pushId gives 0.
            mNm.notify(bean.pushId, notification);
        }
    }

    /**
     * Only a top-level display_type of "custom" yields a bean, which is read from body.custom. For
     * example, {"display_type":"custom","body":{"custom":{"title":"Hi","pushId":7}}} gives title
     * "Hi", pushId 7 and empty strings elsewhere, since optString returns "" for missing keys.
     * Other display types, and malformed JSON caught as JSONException, return null.
     */
    public static CustomNotify buildCustomBean(String body) {
        CustomNotify returnVal = null;
        try {
            JSONObject json = new JSONObject(body);
            String displayType = json.optString("display_type");
            if (displayType.equals("custom")) {
                json = json.optJSONObject("body");
                json = json.optJSONObject("custom");
                returnVal = new CustomNotify();
                JSONArray arr = json.optJSONArray("appId");
                // A missing or empty appId array leaves appId null rather than an empty array.
                if (arr != null && arr.length() > 0) {
                    returnVal.appId = new String[arr.length()];
                    for (int i = 0; i < arr.length(); i++) {
                        String appId = arr.getString(i);
                        returnVal.appId[i] = appId;
                    }
                }
                returnVal.ticke = json.optString("ticke");
                returnVal.title = json.optString("title");
                returnVal.text = json.optString("text");
                returnVal.icon = json.optString("icon");
                returnVal.bigIcon = json.optString("bigIcon");
                returnVal.pushId = json.optInt("pushId");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return returnVal;
    }

    /**
     * Holds the fields of a custom push as parsed by buildCustomBean. pushId serves as both the
     * notification id and the PendingIntent request code.
     */
    public static class CustomNotify {
        public String appId[];
        public String icon = "";
        public String bigIcon;
        public String ticke = "";
        public String text = "";
        public String title = "";
        public boolean isClick = false;
        public String webUrl = "";
        public int pushId = 0;
    }
}
