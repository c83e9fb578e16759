/*
 * Shows a splash ad and moves on to MainActivity on each of the three listener callbacks: a click,
 * a skip or dismissal. Every path ends in startMain, which finishes this activity so Back does not
 * return to the splash screen.
 */
package com.drararia.reader.activity;

import android.content.Intent;
import android.os.Bundle;

import com.drararia.ad.AdConfig;
import com.drararia.ad.AdManager;
import com.drararia.ad.bean.AdItem;
import com.drararia.ad.view.SplashAd;
import com.drararia.ad.view.SplashListener;
import com.drararia.reader.MainActivity;
import com.drararia.reader.R;

/**
 * 启动页：显示闪屏广告，广告结束、跳过或点击后进入主界面
 */
public class SplashActivity extends BaseActivity implements SplashListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ((SplashAd) findViewById(R.id.splash_ad)).setAdListenner(this);
    }

    @Override
    public void onClick(AdItem item) {
        // A click without an ad item skips the ad page but still continues to the main screen.
        if (item != null) {
            AdManager.getInstance().startAdActivity(this, AdConfig.SPALSH_AD, item);
        }
        startMain();
    }

    @Override
    public void onJump(AdItem item) {
        startMain();
    }

    @Override
    public void onDismiss(AdItem item) {
        startMain();
    }

    private void startMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
