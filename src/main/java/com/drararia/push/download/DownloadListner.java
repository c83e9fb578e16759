/*
 * Callback that is told when a pushed app's download state changes.
 */
package com.drararia.push.download;

import com.drararia.push.bean.AppInfo;

/**
 * 下载状态监听,可在任意线程回调
 */
public interface DownloadListner {
    void stateChange(AppInfo appinfo);
}
