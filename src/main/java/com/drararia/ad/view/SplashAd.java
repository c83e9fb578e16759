/*
 * Shows a full-size splash advertisement and reports the outcome to a SplashListener. Attaching
 * the view to a window registers it on RxBus, asks AdManager for the splash slot and schedules a
 * 2000 ms dismiss. The bus result arrives in adResult, which takes the first entry, loads its icon
 * image and makes the view visible once the image has loaded. Detaching unregisters the view and
 * cancels the pending dismiss.
 */
package com.drararia.ad.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.drararia.ad.AdConfig;
import com.drararia.ad.AdManager;
import com.drararia.ad.bean.AdItem;
import com.drararia.ad.bean.Ads;
import com.drararia.custom_library.bus.BusMethad;
import com.drararia.custom_library.bus.RxBus;
import com.drararia.reader.R;
import com.drararia.reader.utils.ImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 闪屏页广告
 */
public class SplashAd extends ViewGroup implements IAdView, View.OnClickListener {
    private ImageView splash;
    private AdItem adItem;
    private Handler handler;
    private SplashListener adListenner;
    /**
     * Set by dismiss or jump; once it is true, an image that finishes loading late no longer makes
     * the view visible.
     */
    private boolean closed;

    Runnable dismiss = new Runnable() {
        @Override
        public void run() {
            closed = true;
            // adItem is still null if dismiss fires before any ad result has arrived.
            if (adListenner != null) {
                adListenner.onDismiss(adItem);
            }
        }
    };

    public SplashAd(Context context) {
        this(context, null);
    }

    public SplashAd(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SplashAd(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    /**
     * Called through the RxBus id adResult after requestAd. It does nothing unless the slot
     * exists, is switched on and has at least one entry. It increments loaclCount and saves the
     * slot as soon as image loading starts, not when the image appears.
     */
    @BusMethad(id = "adResult")
    private void adResult(Object... params) {
        Ads ads = AdManager.getInstance().getAdById(AdConfig.SPALSH_AD);
        if (ads != null) {
            if (ads.adSwitch) {
                if (ads.ads != null && ads.ads.size() > 0) {
                    adItem = ads.ads.get(0);
                    showAd();
                    ads.loaclCount++;
                    AdManager.getInstance().updateAdS(ads);
                }
            }
        }
    }

    private void showAd() {
        // The view stays as it was until the image loads, and hidden once skipped or dismissed; on
        // failure nothing is shown and the timed dismiss still fires.
        ImageLoader.getInstance().loadImage(adItem.icon, ImageOptions.getDisOptions(0, 0), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                splash.setImageBitmap(loadedImage);
                if (!closed) {
                    setVisibility(VISIBLE);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    public void setAdListenner(SplashListener adListenner) {
        this.adListenner = adListenner;
    }

    private void initView(Context context) {
        // The ad_splash layout must contain bt_ad_jump and fl_ad_splash_bg for both click
        // listeners to be set.
        inflate(context, R.layout.ad_splash, this);
        findViewById(R.id.bt_ad_jump).setOnClickListener(this);
        splash = findViewById(R.id.fl_ad_splash_bg);
        splash.setOnClickListener(this);
        // The Handler is bound to the constructing thread's looper, so dismiss runs on that
        // thread.
        handler = new Handler();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured with the parent's specs, and onLayout places each one at the
        // top-left corner at its measured size.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        RxBus.get().register(this);
        AdManager.getInstance().requestAd(this, new int[]{AdConfig.SPALSH_AD});
        // Dismisses after 2000 ms unless jump, adClick or detach removes the callback first.
        handler.postDelayed(dismiss, 2000);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering and removing the callback here stop adResult and onDismiss from reaching a
        // detached view.
        RxBus.get().unregister(this);
        handler.removeCallbacks(dismiss);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_ad_splash_bg:
                adClick();
                break;
            case R.id.bt_ad_jump:
                jump();
                break;
        }
    }

    /**
     * This is the skip path. It cancels the timer and hides the view, so onDismiss does not follow
     * onJump; adItem is null if no ad had arrived yet.
     */
    public void jump() {
        handler.removeCallbacks(dismiss);
        closed = true;
        setVisibility(GONE);
        if (adListenner != null) {
            adListenner.onJump(adItem);
        }
    }

    /**
     * Unlike jump, a tap cancels the timer but neither hides the view nor sets closed, which
     * leaves the listener to act on the click.
     */
    public void adClick() {
        handler.removeCallbacks(dismiss);
        if (adListenner != null) {
            adListenner.onClick(adItem);
        }
    }
}
