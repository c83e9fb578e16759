// Stand-in for the Umeng push SDK's com.umeng.message.UTrack (no registry serves it): the click and
// dismissal of a message are only logged, there is no push server to tell.
package com.umeng.message;

import android.content.Context;
import android.util.Log;

import com.umeng.message.entity.UMessage;

public class UTrack {
    private static final String TAG = "UTrack";
    private static UTrack instance;

    public static synchronized UTrack getInstance(Context context) {
        if (instance == null) {
            instance = new UTrack();
        }
        return instance;
    }

    public void trackMsgClick(UMessage msg) {
        Log.i(TAG, "click " + msg.msg_id);
    }

    public void trackMsgDismissed(UMessage msg) {
        Log.i(TAG, "dismissed " + msg.msg_id);
    }
}
