/*
 * Serializable callback interface whose single method receives an Android Context and a file path
 * string.
 */
package com.ixvoro.file;

import android.content.Context;

import java.io.Serializable;

public interface DownloadListener extends Serializable {
    /**
     * download finish
     */
    public void onDownloadFinished(Context context, String filePath);
}
