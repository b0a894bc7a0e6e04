/*
 * Runs a DownloadTask's download on whichever thread executes it, turning any uncaught Throwable
 * into a debug log entry and the task's failure notification.
 */
package com.ixvoro.file;

import com.ixvoro.util.Logger;

/** 
 * download file perform asychronous
 */
final class DownloadRunnable implements Runnable {
    final DownloadTask downloadTask;

    DownloadRunnable(DownloadTask downloadTask) {
        this.downloadTask = downloadTask;
    }

    @Override
    public final void run() {
        try {
            downloadTask.download();
        } catch (Throwable ex) {
            Logger.logDebug("Main", "fileDownload error", ex);
            downloadTask.notifyDownloadFailed();
        }
    }
}
