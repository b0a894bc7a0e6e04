/*
 * Downloads a remote file into a download folder on external storage, resuming from a recorded
 * byte offset when possible, and shows progress in a status-bar notification. start() must run
 * first: it builds the notification that every later method edits, then posts a DownloadRunnable
 * to a new HandlerThread, which calls download(). download() requests the byte range from the
 * break position and decides from the reported length and the local file whether resuming is
 * valid. When it is not, it restarts itself from zero; otherwise it streams into a
 * RandomAccessFile. lastFileBreakPos and lastFileTotalSize are updated as bytes arrive, so the
 * retry broadcast that notifyDownloadFailed() builds carries them. On success the listener, if
 * any, receives the saved path; otherwise the notification becomes a success message.
 */
package com.ixvoro.file;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.ixvoro.util.AppHelper;
import com.ixvoro.util.HttpUtil;
import com.ixvoro.util.Logger;
import com.ixvoro.util.ResourceIdHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.util.Date;

/**
 * download file perform asynchronous
 */
public final class DownloadTask {

    /**
     * Starts as the requested URL; download() replaces it with the final URL after redirects,
     * which the retry broadcast then carries.
     */
    private String remoteUrl;
    /**
     * Set in download() from the last segment of the final URL, or from the current millisecond
     * time plus ".apk". It is joined to downloadDir both for the local file and for the path given
     * to the listener.
     */
    private String fileName;
    /**
     * Serves as the notification's id and as the request code of the retry PendingIntent, so each
     * task keeps its own notification and retry intent.
     */
    private int notificationId;
    /**
     * Total size known from a previous attempt. It is raised to the server's reported length when
     * that is larger, and reset to 0 when resuming is abandoned.
     */
    private long lastFileTotalSize;
    /**
     * Byte offset written so far. It advances after every buffer write, so a failure records where
     * a retry should resume.
     */
    private long lastFileBreakPos;
    private String notificationTitle;
    /**
     * Created only in start(); updateProgress, notifyDownloadFailed and download all dereference
     * it, so start() must run before them.
     */
    private Notification notification;
    private NotificationManager notificationManager;
    private Context context;
    private DownloadListener listener;
    private String downloadDir;

    /**
     * last_file_total_size 与 last_file_break_pos 为上次下载记录的文件大小与断点位置，用于断点续传
     */
    public DownloadTask(Context context, String remoteUrl, int notificationId, String title, DownloadListener listener,
            long last_file_total_size, long last_file_break_pos) {
        Logger.logInfo(this, "initialize...remoteUrl:" + remoteUrl + ",notificationId:" + notificationId + ",notificationTitle:" + title
                + ",lastFileTotalSize:" + last_file_total_size + ",lastFileBreakPos:" + last_file_break_pos);
        this.listener = listener;
        this.context = context;
        this.notificationId = notificationId;
        this.notificationTitle = title;
        this.lastFileTotalSize = last_file_total_size;
        this.lastFileBreakPos = last_file_break_pos;
        // Files land in a fixed download folder on external storage; download() creates it before
        // connecting.
        this.downloadDir = Environment.getExternalStorageDirectory() + "/download";
        this.remoteUrl = remoteUrl;
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Shows progress out of 100 on the custom layout's bar and text, then re-posts under the same
     * id so the existing notification is replaced.
     */
    private void updateProgress(int progress) {
        this.notification.icon = android.R.drawable.stat_sys_download;
        this.notification.contentView
                .setProgressBar(ResourceIdHelper.getResourceId(context, "id", "common_file_progress_bar"), 100, progress, false);
        this.notification.contentView.setTextViewText(ResourceIdHelper.getResourceId(context, "id", "common_file_progress_text"), progress + "%");
        this.notificationManager.notify(notificationId, notification);
    }

    /**
     * 下载失败处理函数
     */
    void notifyDownloadFailed() {
        // The retry broadcast carries the current total and break position, so a receiver can
        // build a new task that resumes where this attempt stopped.
        Intent retryIntent = new Intent("download.ACTION_DOWNLOAD_RETRY").putExtra("INTENT_FILE_TOTAL_SIZE", lastFileTotalSize)
                .putExtra("INTENT_FILE_START_POS", lastFileBreakPos)
                .putExtra("INTENT_KEY_NOTIFICATION_ID", notificationId)
                .putExtra("INTENT_KEY_NOTIFICATION_TITLE", notificationTitle)
                .putExtra("INTENT_KEY_REMOTE_URL", remoteUrl);
        if (listener != null) {
            retryIntent.putExtra("INTENT_KEY_FILE_HANDLER", listener);
        }
        // With notificationId as request code and FLAG_UPDATE_CURRENT, a repeated failure replaces
        // the extras of this task's pending intent.
        notification
                .setLatestEventInfo(context, notificationTitle, context.getString(ResourceIdHelper.getResourceId(context, "string", "str_download_fail")),
                        PendingIntent.getBroadcast(context, notificationId, retryIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        // Replaces the ongoing flag set by start(), so the failure entry can be dismissed and
        // clears when tapped.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.tickerText = context.getString(ResourceIdHelper.getResourceId(context, "string", "str_download_fail"));
        notification.icon = android.R.drawable.stat_notify_error;
        notificationManager.notify(notificationId, notification);
    }

    /**
     * 下载服务器端文件
     */
    final void download() {

        RandomAccessFile raf = null;
        InputStream is = null;
        HttpURLConnection httpConn = null;
        boolean isBreakPointDownload = false;
        // Resuming needs both a recorded offset and a recorded total; if either is 0, the whole
        // file is downloaded.
        if (lastFileBreakPos > 0 && lastFileTotalSize > 0)// 判断能否进行断点续传下载
        {
            isBreakPointDownload = true;
        }
        // Both early exits report failure without opening a connection, so the recorded positions
        // pass to the retry intent unchanged.
        if (!AppHelper.createDirectories(downloadDir)) {
            Toast.makeText(context, context.getString(ResourceIdHelper.getResourceId(context, "string", "str_pop_sdcard_not_ready")), Toast.LENGTH_SHORT)
                    .show();
            notifyDownloadFailed();
            return;
        }

        if (!HttpUtil.isNetworkConnected(context)) {
            Toast.makeText(context, context.getString(ResourceIdHelper.getResourceId(context, "string", "str_pop_not_net")), Toast.LENGTH_SHORT).show();
            notifyDownloadFailed();
            return;
        }

        try {
            httpConn = HttpUtil.openConnection(context, remoteUrl);
            httpConn.setRequestMethod("GET");
            // The static setter changes the default for every HttpURLConnection the process
            // creates later, not only this one.
            HttpURLConnection.setFollowRedirects(true);
            httpConn.setInstanceFollowRedirects(true);
            Logger.logInfo(this, "before connection, got mLastFileBreakPos:" + lastFileBreakPos + ",mLastFileTotalSize:" + lastFileTotalSize);
            long start_pos = 0;
            if (isBreakPointDownload)
            // 下载分成两种情况，即已经下载过一部分和没有下载过的，下载过一部分的话，则采用分段下载，否则一次下完
            {
                start_pos = lastFileBreakPos;
            }
            // An open-ended range such as "bytes=4000-" asks for everything from the break
            // position; with no break position it is "bytes=0-".
            String rangeString = "bytes=" + start_pos + "-";
            Logger.logInfo(this, "rangeString:" + rangeString);
            httpConn.setRequestProperty("RANGE", rangeString);
            // getContentLength() sends the request, so the Range header must be set before it; the
            // value is -1 when the server gives no length.
            int currentContentLength = httpConn.getContentLength();
            Logger.logInfo(this, "got currentContentLength:" + currentContentLength);
            // When the reported length is larger than the recorded total, the total adopts it:
            // recorded 0 and reported 10000 gives a total of 10000.
            if (currentContentLength > lastFileTotalSize)
            // 说明文件名相同但长度不同，以服务器端为准
            {
                lastFileTotalSize = currentContentLength;
                Logger.logInfo(this, "re-determine mLastFileTotalSize:" + lastFileTotalSize);
            }
            httpConn.connect();
            is = httpConn.getInputStream();
            // The final URL after redirects decides the file name. For ".../files/app" the segment
            // "app" becomes "app.apk". ".../get?id=3" contains "=", so it is renamed to the
            // current millisecond time plus ".apk".
            String url = httpConn.getURL().toString();
            Logger.logInfo(this, "url=" + url);
            if (url != null) {
                String urls[] = url.split("/");
                fileName = urls[urls.length - 1];
            }
            if (fileName == null) {
                fileName = new Date().getTime() + ".apk";
            } else if (!fileName.contains(".")) {
                fileName = fileName + ".apk";
            }
            // 文件名异常时改用时间命名
            if (fileName.contains("&") || fileName.contains("=")) {
                Logger.logInfo(this, "file name error, use a time name");
                fileName = new Date().getTime() + ".apk";
            }
            remoteUrl = url;
            // 服务器端返回的文件长度和本地记录的总长度一致，说明服务器端没有支持断点续传，全部重来
            if (isBreakPointDownload && (lastFileTotalSize == currentContentLength)) {
                // A server that honours the range reports only the remaining bytes. With a total
                // of 10000 and a break of 4000, a length of 6000 means resume. A length of 10000
                // means the whole file is coming, so writing starts at 0.
                Logger.logInfo(this, "break point download not supported by server:mLastFileTotalSize:" + lastFileTotalSize
                        + ",currentContentLength:" + currentContentLength);
                start_pos = 0;
                isBreakPointDownload = false;
            }
            // Resuming with an unknown length (-1) is abandoned: positions are zeroed and
            // download() runs again from scratch. The return after such a recursive call skips
            // this call's completion step, which the inner call already performed, while this
            // call's finally still closes its own stream and connection.
            if (isBreakPointDownload && (currentContentLength < 0)) {
                Logger.logInfo(this, "currentContentLength is lower than 0, so re-download without BreakPointDownload");
                lastFileBreakPos = 0;
                lastFileTotalSize = 0;
                download();
                return;
            }
            File raf_file = new File(downloadDir, fileName);
            // A local file that is missing or shorter than the break position cannot be continued,
            // so it is deleted and the download restarts from zero through the same recursion.
            if (isBreakPointDownload && (!raf_file.exists() || raf_file.length() < lastFileBreakPos)) // 断点续传
            {
                Logger.logInfo(this, "re-download because file exists:" + raf_file.exists() + ",mLastFileBreakPos:" + lastFileBreakPos
                        + ",file size:" + (raf_file.exists() ? raf_file.length() : 0));
                lastFileBreakPos = 0;
                lastFileTotalSize = 0;
                raf_file.delete();
                download();
                return;
            }
            // A full download deletes any old file first, so bytes beyond the new length do not
            // remain.
            if (!isBreakPointDownload) {
                if (raf_file.exists()) {
                    raf_file.delete();
                }
            }

            raf = new RandomAccessFile(raf_file, "rw");

            // Writing starts at the resume offset, keeping the bytes already on disk before it.
            raf.seek(start_pos);

            byte buffer[] = new byte[4096];
            int len = 0;
            if (is != null) {
                // The description says progress is unknown when no total is known or when the
                // offset already exceeds it.
                if (lastFileTotalSize <= 0 || start_pos > lastFileTotalSize)
                    notification.contentView.setTextViewText(ResourceIdHelper.getResourceId(context, "id", "common_file_description"),
                            context.getString(ResourceIdHelper.getResourceId(context, "string", "str_downloading_unknown_progress")));
                else
                    notification.contentView.setTextViewText(ResourceIdHelper.getResourceId(context, "id", "common_file_description"),
                            context.getString(ResourceIdHelper.getResourceId(context, "string", "str_downloading")));
                // Percentage uses float math: an offset of 2500 out of 10000 shows 25.
                updateProgress((int) (start_pos * 100f / lastFileTotalSize));// 首次显示进度
                long t = System.currentTimeMillis();
                while ((len = is.read(buffer)) != -1) {
                    raf.write(buffer, 0, len);
                    start_pos += len;
                    // Recording the offset after every write keeps lastFileBreakPos equal to the
                    // bytes on disk, which a failure passes on to the retry intent.
                    lastFileBreakPos = start_pos;
                    int progress = (int) (start_pos * 100f / lastFileTotalSize);
                    // Notification updates are limited to one every two seconds, except that 0%
                    // and 100% always show.
                    if (System.currentTimeMillis() - t >= 2 * 1000 || progress == 0 || progress == 100) // 每隔两秒显示一次
                    {
                        t = System.currentTimeMillis();
                        updateProgress(progress);
                    }
                }
            }
            // Closed here on success; the finally block closes it again, along with the stream and
            // the connection.
            raf.close();

        } catch (IOException ex) {
            // An IOException shows the retry notification and returns before the completion step.
            // Other Throwables propagate to DownloadRunnable, which also calls
            // notifyDownloadFailed.
            notifyDownloadFailed();
            Logger.logDebug("PushAgent", "ioexcetipn,url:" + remoteUrl, ex);
            return;
        } finally {
            try {
                if (raf != null) {
                    raf.close();
                }
                if (is != null) {
                    is.close();
                }
                if (httpConn != null) {
                    httpConn.disconnect();
                }
            } catch (IOException ex) {
                Logger.logError(this, "close file error", ex);
            }
        }
        // 下载完成之后进行的处理
        if (listener != null) {
            // With a listener, the progress notification is removed and the listener receives the
            // full saved path. Without one, the notification is turned into a success message.
            notificationManager.cancel(notificationId);
            listener.onDownloadFinished(context, downloadDir + "/" + fileName);
        } else {
            notification.tickerText = context.getString(ResourceIdHelper.getResourceId(context, "string", "str_download_success"));
            notification.icon = android.R.drawable.stat_sys_download_done;
            notification.contentView.setTextViewText(ResourceIdHelper.getResourceId(context, "id", "common_file_description"),
                    context.getString(ResourceIdHelper.getResourceId(context, "string", "str_download_success")));
            notification.contentView.setImageViewResource(ResourceIdHelper.getResourceId(context, "id", "common_file_appIcon"),
                    android.R.drawable.stat_sys_download_done);
            notificationManager.notify(notificationId, notification);
        }
    }

    /**
     * 直接开始下载
     */
    public final void start() {
        // The notification stays ongoing while the download runs, showing the title, a 0% bar and
        // a connecting message.
        this.notification =
                new Notification(android.R.drawable.stat_sys_download, context.getString(ResourceIdHelper.getResourceId(context, "string",
                        "str_downloading")), System.currentTimeMillis());
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        RemoteViews contentView =
                new RemoteViews(context.getPackageName(), ResourceIdHelper.getResourceId(context, "layout", "common_file_download_notification"));
        contentView.setProgressBar(ResourceIdHelper.getResourceId(context, "id", "common_file_progress_bar"), 100, 0, false);
        contentView.setTextViewText(ResourceIdHelper.getResourceId(context, "id", "common_file_progress_text"), "0%");
        contentView.setTextViewText(ResourceIdHelper.getResourceId(context, "id", "common_file_title"), notificationTitle);
        contentView.setTextViewText(ResourceIdHelper.getResourceId(context, "id", "common_file_description"),
                context.getString(ResourceIdHelper.getResourceId(context, "string", "str_connecting")));
        contentView.setImageViewResource(ResourceIdHelper.getResourceId(context, "id", "common_file_appIcon"), android.R.drawable.stat_sys_download);
        notification.contentView = contentView;
        // An empty activity intent serves as the content intent while the download is in progress.
        notification.contentIntent = PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
        notificationManager.notify(notificationId, notification);
        // A resumed task shows its earlier progress at once, using long division: 2500 of 10000
        // gives 25.
        if (lastFileTotalSize > 0 && lastFileBreakPos > 0) {
            updateProgress((int) (lastFileBreakPos * 100 / lastFileTotalSize));// 首次显示进度
        }
        // Each call starts its own HandlerThread and posts one DownloadRunnable to its looper, so
        // download() runs off the caller's thread.
        HandlerThread looper = new HandlerThread("download file handler");
        looper.start();
        Handler handler = new Handler(looper.getLooper());
        handler.post(new DownloadRunnable(this));
    }

}
