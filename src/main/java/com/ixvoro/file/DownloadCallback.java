/*
 * Hands a finished download to the system installer by starting an ACTION_VIEW activity on the
 * saved file, typed as an Android package archive.
 */
package com.ixvoro.file;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * opens the package installer for the downloaded file
 */
public final class DownloadCallback implements DownloadListener {

    @Override
    public void onDownloadFinished(Context context, String filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Uri.fromFile gives a file URI whose path is exactly filePath; DownloadTest compares
        // getData().getPath() with the saved file's path.
        intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
        // The context may be the application rather than an activity, and starting an activity
        // from a non-activity context needs a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
