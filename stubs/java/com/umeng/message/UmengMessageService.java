// Stand-in for the Umeng push SDK's com.umeng.message.UmengMessageService (no registry serves it):
// a service that hands each Intent it is started with to onMessage(Context, Intent).
package com.umeng.message;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class UmengMessageService extends IntentService {

    public UmengMessageService() {
        super("UmengMessageService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        onMessage(this, intent);
    }

    public abstract void onMessage(Context context, Intent intent);
}
