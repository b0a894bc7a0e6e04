package com.ixvoro.file;

import android.content.Context;

import java.io.Serializable;

public interface DownloadListener2 extends Serializable {
    /**
     * download finish
     */
    public void onDownloadFinished(Context context, String filePath);
}
