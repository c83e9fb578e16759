/*
 * Downloads pushed apps on a single worker thread, so they run one at a time in the order added.
 * addDownTask records the app in DataManager and the database and queues a DownTask.
 * cancelDownTask flags that task and resets the app, and DownTask.run downloads the file and
 * records the result. The instance lock guards the task map, the id counter, and the cancel checks
 * at the start and end of each download.
 */
package com.drararia.push.download;

import android.content.Context;

import com.drararia.analytics.db.AppInfoDb;
import com.drararia.analytics.net.DownloadPrograssListener;
import com.drararia.analytics.net.HttpUtils;
import com.drararia.push.bean.AppInfo;
import com.drararia.push.config.ConfigByDrararia;
import com.drararia.push.datamanager.DataManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载推送的应用到 ConfigByDrararia.getDownPath,一次下载一个,其余等待。
 * 状态与进度写入传入的 AppInfo,并通过 DataManager.notif 通知
 */
public class DownloadUtils {
    private static DownloadUtils mInstance;
    private Context mContext;
    private DataManager dataManager;
    private AppInfoDb db;
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    //下载任务,以taskId为键
    private Map<Long, DownTask> tasks = new HashMap<>();
    private long lastTaskId = 0;

    private DownloadUtils(Context context) {
        mContext = context.getApplicationContext();
        dataManager = DataManager.getInstance(mContext);
        db = AppInfoDb.getInstance(mContext);
    }

    public synchronized static DownloadUtils getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DownloadUtils(context);
        }
        return mInstance;
    }

    public synchronized void addDownTask(AppInfo appInfo) {
        // If DataManager refuses the app, nothing is queued and no task id is used.
        if (!dataManager.addDownData(appInfo)) return;
        appInfo.taskId = ++lastTaskId;
        appInfo.downSize = 0;
        // Paused here means waiting in the queue; run switches it to Downloading.
        appInfo.state = AppInfo.DownState.Paused;//等待下载
        appInfo.id = (int) db.insertAppinfo(appInfo);
        DownTask task = new DownTask(appInfo);
        tasks.put(appInfo.taskId, task);
        dataManager.notif(appInfo);
        executor.execute(task);
    }

    /**
     * 调用者的实例可能不是下载中的那个,以 equals 在下载列表中找到任务
     */
    public synchronized void cancelDownTask(AppInfo appInfo) {
        int index = dataManager.getDownloadingData().indexOf(appInfo);
        if (index < 0) return;
        AppInfo down = dataManager.getDownloadingData().get(index);
        DownTask task = tasks.remove(down.taskId);
        // Setting cancel makes a queued task return as soon as it starts. A running task stops
        // through the listener's cancel() and then deletes its partial file.
        if (task != null) task.cancel = true;
        dataManager.removeByDownloading(down);
        // Both the caller's copy and the list's copy are reset, because the caller may hold a
        // different but equal instance.
        down.state = appInfo.state = AppInfo.DownState.NotDownload;
        down.downSize = appInfo.downSize = 0;
        db.updateById(down);
        dataManager.notif(appInfo);
    }

    private class DownTask implements Runnable {
        private AppInfo app;
        private volatile boolean cancel = false;
        private long lastNotif;

        DownTask(AppInfo app) {
            this.app = app;
        }

        @Override
        public void run() {
            // Checked under the same lock as cancelDownTask, so a task cancelled while waiting
            // never becomes Downloading and sends no notice.
            synchronized (DownloadUtils.this) {
                if (cancel) return;
                app.state = AppInfo.DownState.Downloading;
            }
            dataManager.notif(app);
            lastNotif = System.currentTimeMillis();
            HttpUtils.ResponseObj obj = HttpUtils.downFile(app.downloadUrl, ConfigByDrararia.getDownPath(mContext).getAbsolutePath(),
                    app.packageName + ".apk", new DownloadPrograssListener() {
                        @Override
                        public void onProgress(long currentBytes, long contentLength, boolean done) {
                            // Progress is written on every callback but announced at most once per
                            // LISTENER_TIME, and never after a cancel.
                            app.downSize = (int) currentBytes;
                            if (contentLength > 0) app.size = contentLength;
                            //每 LISTENER_TIME 通知一次进度
                            if (!cancel && System.currentTimeMillis() - lastNotif >= ConfigByDrararia.LISTENER_TIME) {
                                lastNotif = System.currentTimeMillis();
                                dataManager.notif(app);
                            }
                        }

                        @Override
                        public boolean cancel() {
                            return cancel;
                        }
                    });
            synchronized (DownloadUtils.this) {
                // After a cancel, cancelDownTask has already reset the state and the database, so
                // only the partial file is removed and no notice is sent.
                if (cancel) {
                    if (obj.result != null) new File(obj.result).delete();
                    return;
                }
                tasks.remove(app.taskId);
                dataManager.removeByDownloading(app);
                // Only HTTP 200 counts as finished; any other code marks the app DownError and
                // deletes whatever file was written.
                if (obj.code == 200) {
                    app.filePath = obj.result;
                    app.state = AppInfo.DownState.DownFinish;
                    dataManager.addAppToDownFinish(app);
                } else {
                    app.state = AppInfo.DownState.DownError;
                    if (obj.result != null) new File(obj.result).delete();
                }
                db.updateById(app);
            }
            dataManager.notif(app);
        }
    }
}
