/*
 * A lazily created singleton behind a synchronized getInstance that keeps the Context from the
 * first call. Later calls return the same instance and ignore their context.
 */
package com.velmerix.admanager;

import android.content.Context;

public class AdViewManager {
    private static AdViewManager mInstance;
    private Context mContext;

    public static synchronized AdViewManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new AdViewManager(context);
        }
        return mInstance;
    }

    private AdViewManager(Context context) {
        mContext = context;
        initData();
    }

    private void initData() {
    }

}
