/*
 * Runs once per process, before any activity is created. It sets up the image loader with its
 * default configuration, then the public cache, downloads and ads, all from the application
 * context, and finally turns on uncaught-exception capture.
 */
package com.drararia.reader;

import android.app.Application;

import com.drararia.ad.AdManager;
import com.drararia.analytics.MobclickAgent;
import com.drararia.custom_library.publiccache.PublicCacheManager;
import com.drararia.reader.download.DownloadUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用入口：在任何界面打开之前初始化图片加载、公共缓存、下载和广告，并打开崩溃收集
 */
public class ReaderApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // ImageLoader has to be initialised before any display call, and onCreate is the earliest
        // point that is guaranteed to run first.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        PublicCacheManager.init(this);
        DownloadUtils.init(this);
        AdManager.init(this);
        MobclickAgent.setCatchUncaughtExceptions(this, true);
    }
}
