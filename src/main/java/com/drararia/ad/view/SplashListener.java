/*
 * The callbacks SplashAd fires on an ad tap, on a skip, or on timed dismissal.
 */
package com.drararia.ad.view;

import com.drararia.ad.bean.AdItem;

public interface SplashListener {
    void onClick(AdItem item);
    void onJump(AdItem item);
    void onDismiss(AdItem item);
}
