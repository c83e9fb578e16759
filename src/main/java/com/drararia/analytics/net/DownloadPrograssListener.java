/*
 * Callback that a download loop calls to report progress and check for cancellation.
 */
package com.drararia.analytics.net;

public interface DownloadPrograssListener {
    void  onProgress(long current, long total, boolean done);

    boolean cancel();
}
