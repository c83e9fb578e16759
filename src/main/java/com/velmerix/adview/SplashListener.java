/*
 * Three callbacks, each given the AdItem concerned, for a splash ad being shown, clicked or
 * dismissed.
 */
package com.velmerix.adview;

import com.velmerix.bean.AdItem;

public interface SplashListener {
    void onShow(AdItem adItem);  // 成功展示

    void onClick(AdItem adItem); // 成功点击

    void onDismiss(AdItem adItem); // 成功关闭
}
