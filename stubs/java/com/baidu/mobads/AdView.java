// Stand-in for the Baidu ad SDK's com.baidu.mobads.AdView (no registry serves that SDK): a plain
// empty view that loads no ad and so calls none of its listener's callbacks.
package com.baidu.mobads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private AdViewListener listener;

    public AdView(Context context, String adPlaceId) {
        super(context);
    }

    public void setListener(AdViewListener listener) {
        this.listener = listener;
    }

    public void destroy() {
        listener = null;
    }
}
