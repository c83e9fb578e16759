// Stand-in for the Umeng push SDK's com.umeng.message.entity.UMessage (no registry serves it): the
// message that the push JSON describes.
package com.umeng.message.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class UMessage {
    public String msg_id;
    public String display_type;
    public JSONObject body;

    public UMessage(JSONObject json) throws JSONException {
        msg_id = json.optString("msg_id");
        display_type = json.optString("display_type");
        body = json.optJSONObject("body");
    }
}
