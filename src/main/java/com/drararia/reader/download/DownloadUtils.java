/*
 * Wraps the system DownloadManager in a process-wide singleton that fetches an ad's APK, reads a
 * download's status and launches installation. init must run before getInstance, which returns the
 * stored instance and is null until then. startDownload checks the download id already stored on
 * the AdItem and decides whether to install, wait or start again. After enqueuing a fresh request
 * it records the new id through AdManager, and the broadcast receiver later looks that id up with
 * query.
 */
package com.drararia.reader.download;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.drararia.ad.AdManager;
import com.drararia.ad.bean.AdItem;
import com.drararia.custom_library.utils.ApkUtils;

public class DownloadUtils {

    private static DownloadUtils instance;
    private DownloadManager downloadManager;
    private Context mContext;

    private DownloadUtils(Context context) {
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        mContext = context;
    }

    /**
     * Only the first call builds the instance; later calls return it and ignore their context.
     */
    public synchronized static DownloadUtils init(Context context) {
        if (instance == null) {
            synchronized (DownloadUtils.class) {
                instance = new DownloadUtils(context);
            }
        }
        return instance;
    }

    public static DownloadUtils getInstance() {
        return instance;
    }

    public void startDownload(AdItem adItem) {

        // A stored id means an earlier request exists: a finished file is installed, a queued or
        // running one is left alone, and a failed or vanished one is removed before a new request
        // is made.
        if (adItem.downloadId != 0) {
            Download download = query(adItem.downloadId);
            if (download.status == DownloadManager.STATUS_SUCCESSFUL) {
                ApkUtils.startInstall(mContext, Uri.parse(download.uri));
                return;
            } else if (download.status != DownloadManager.STATUS_FAILED && download.status != 0) { // 0: removed, download again
                return;
            } else {
                removeDownload(adItem.downloadId);
            }
        }
        Uri uri = Uri.parse(adItem.url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                adItem.name + ".apk");
        request.setTitle(adItem.name);
        request.allowScanningByMediaScanner();
        request.setMimeType("application/vnd.android.package-archive");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setVisibleInDownloadsUi(true);
        // The new id is stored on the item and handed to AdManager, so later calls and the
        // receiver can find this download.
        adItem.downloadId = downloadManager.enqueue(request);
        AdManager.getInstance().updateAdItem(adItem);
    }

    public Download query(long id) {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(id);
        // If no row matches, the result keeps status 0 and a null uri, which startDownload reads
        // as a removed download.
        Download download = new Download();
        Cursor cursor = downloadManager.query(query);
        try {
            if (cursor.moveToFirst()) {
                download.status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                download.uri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                // Querying a failed download also removes it from the manager.
                if (download.status == DownloadManager.STATUS_FAILED) {
                    removeDownload(id);
                }
            }
        } finally {
            cursor.close();
        }
        return download;
    }

    public static class Download {
        public int status;
        public String uri;
    }

    public void removeDownload(long downloadId) {
        downloadManager.remove(downloadId);
    }
}
