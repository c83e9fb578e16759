/*
 * Handles a download broadcast: it reads the download id, looks the entry up through
 * DownloadUtils, passes its status to AdManager and starts installing the file when the download
 * succeeded.
 */
package com.drararia.reader.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.drararia.ad.AdManager;
import com.drararia.custom_library.utils.ApkUtils;

public class DownloadSuccessReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        // Ids of zero or less are skipped, including the -1 default used when the extra is
        // missing.
        if (id > 0) {
            DownloadUtils.Download download = DownloadUtils.getInstance().query(id);
            AdManager.getInstance().updateAdItem(id, download.status);
            if (download.status == DownloadManager.STATUS_SUCCESSFUL) {
                ApkUtils.startInstall(context, Uri.parse(download.uri));
            }
        }
    }
}
