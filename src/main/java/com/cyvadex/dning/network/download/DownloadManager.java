/*
 * Starts a DownloadTask for url into file on AsyncTask's shared pool, so downloads can run in
 * parallel; an empty url or null file returns without any listener call.
 */
package com.cyvadex.dning.network.download;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.File;

public class DownloadManager {

    public static void download(String url, File file, DownloadListener listener) {
        if (TextUtils.isEmpty(url) || file == null) return;
        AsyncTask<Void, Long, Boolean> task = new DownloadTask(url, file, listener);
        try {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
