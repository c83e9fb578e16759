/*
 * Holds one notification record mapped to the "customNotify" table, built from a JSON string by
 * newInstance. That parser fills the display text, icons, pushId, webUrl and the list of linked
 * app ids. The status field tracks the notification's progress using the NotifyStatus codes.
 */
package com.drararia.push.bean;

import com.drararia.analytics.db.Column;
import com.drararia.analytics.db.Table;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "customNotify")
public class CustomNotify implements Serializable{
    @Column(name = "icon")
    public String icon = "";

    @Column(name = "ticke")
    public String ticke = "";

    @Column(name = "text")
    public String text = "";

    @Column(name = "title")
    public String title = "";

    @Column(name = "bigIcon")
    public String bigIcon;

    /**
     * Stays null when the JSON has no "appId" array or the array is empty.
     */
    @Column(name = "appId")
    public String[] appId;

    @Column(name = "isClick")
    public boolean isClick = false;

    @Column(name = "webUrl")
    public String webUrl = "";

    @Column(name = "notifyTime")
    public long notifyTime;

    @Column(name = "effectiveTime")
    public long effectiveTime;

    /**
     * Holds one of the NotifyStatus codes; newInstance never sets it, so a parsed record starts at
     * 0.
     */
    @Column(name = "status")
    public int status;

    //所属push id
    @Column(name = "pushId")
    public int pushId = 0;

    /**
     * 1 未通知 2 通知成功 3上报服务器成功 4上报服务器失败
     */
    public static class NotifyStatus{
        public static final int NOT_NOTIFY = 1;
        public static final int NOTIFY_SUCCESS = 2;
        public static final int REPORT_SUCEESS = 3;
        public static final int REPORT_ERROR = 4;
    }

    /**
     * Never returns null. Invalid JSON yields a default instance. A failure partway through the
     * appId loop keeps the new instance with only the ids read so far, and leaves its text fields
     * at their defaults.
     */
    public static CustomNotify newInstance(String value){
        CustomNotify notify = null;
        try {
            JSONObject pJson = new JSONObject(value);
            notify = new CustomNotify();
            JSONArray jarr = pJson.optJSONArray("appId");
            if(jarr != null && jarr.length() > 0) {
                notify.appId = new String[jarr.length()];
                for(int i = 0; i < jarr.length(); i ++){
                    String id = jarr.getString(i);
                    notify.appId[i] = id;
                }
            }

            // optString gives "" for a missing key, so bigIcon ends up "" rather than keeping its
            // null default.
            notify.ticke = pJson.optString("ticke");
            notify.title = pJson.optString("title");
            notify.text = pJson.optString("text");
            notify.icon = pJson.optString("icon");
            notify.bigIcon = pJson.optString("bigIcon");
            // optInt gives 0 when "pushId" is absent, which matches the field's default.
            notify.pushId = pJson.optInt("pushId");
            notify.webUrl = pJson.optString("webUrl");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(notify == null){
            notify = new CustomNotify();
        }
        return notify;
    }
}
