// Stand-in for the Umeng push SDK's com.umeng.message.entity.UMessage (no registry serves it): the
// message that the push JSON describes.
package com.umeng.message.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class UMessage {
    public String msg_id;

    public UMessage(JSONObject json) throws JSONException {
        msg_id = json.optString("msg_id");
    }
}
