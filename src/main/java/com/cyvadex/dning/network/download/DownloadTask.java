/*
 * Downloads one URL into one file with OkHttp and reports to an optional DownloadListener. The
 * constructor creates the parent directory and deletes any existing file. onPreExecute records the
 * start time and calls onStart. doInBackground runs the request synchronously, and writeResponse
 * streams the body to disk, publishing progress after each chunk. onProgressUpdate turns the byte
 * counts into a percent and a speed. onPostExecute calls onSuccess or onFailure from
 * doInBackground's result.
 */
package com.cyvadex.dning.network.download;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadTask extends AsyncTask<Void, Long, Boolean> {

    private String url;
    private DownloadListener listener;
    private File file;
    private OkHttpClient client;
    private OkHttpClient.Builder clientBuilder;
    /**
     * Set in onPreExecute and read by onProgressUpdate for the speed.
     */
    private long startTime;

    public DownloadTask(String url, File file, DownloadListener listener) {
        this.url = url;
        this.listener = listener;
        this.file = file;
        client = createClient();

        try {
            if (!file.getParentFile().exists())
                file.getParentFile().mkdirs();
            // Starts from an absent file, so file.length() in doInBackground reflects only this
            // download.
            if (file.exists())
                file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from the constructor, so a subclass override runs before the subclass's own fields
     * are initialised.
     */
    protected OkHttpClient createClient() {
        clientBuilder = new OkHttpClient().newBuilder();
        return clientBuilder.build();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        startTime = System.currentTimeMillis();
        if (listener != null)
            listener.onStart();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        Request request = builder.build();
        boolean result = false;
        try {
            // execute blocks this background thread until the headers arrive.
            Response response = client.newCall(request).execute();
            long contentLength = response.body().contentLength();
            writeResponse(response);
            // Success only when the server answered 2xx and the bytes on disk equal the reported
            // length, or no length was reported (-1, e.g. a chunked body); an error answer, a
            // mismatch or any exception reports failure.
            if (response.isSuccessful() && (contentLength == -1 || contentLength == file.length())) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        super.onProgressUpdate(values);
        if (listener != null && values != null && values.length >= 2) {
            long read = values[0];
            long contentLength = values[1];
            // Float division, e.g. 512,000 of 1,024,000 bytes gives 50; 0 while the length is
            // unknown (-1).
            int percent = contentLength > 0 ? (int) (read * 100f / contentLength) : 0;
            // Whole elapsed seconds, with 0 replaced by 1 to avoid dividing by zero. For example,
            // 300,000 bytes after 2.9 seconds gives time 2 and 150,000 bytes per second.
            long time = (System.currentTimeMillis() - startTime) / 1000L;
            long speedByte = read / (time == 0 ? time + 1 : time);
            listener.onProgress(percent, speedByte);
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        if (success) {
            if (listener != null)
                listener.onSuccess();
        } else {
            if (listener != null)
                listener.onFailure();
        }
    }

    /**
     * Streams the body in 2048-byte chunks and returns the absolute path. An IOException reaches
     * doInBackground, which reports failure.
     */
    public String writeResponse(Response response) throws IOException {
        String path = null;
        InputStream is = null;
        byte[] buf = new byte[2048];
        int len = 0;
        FileOutputStream fos = null;

        try {
            is = response.body().byteStream();
            long total = 0;
            long contentLength = response.body().contentLength();

            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }

            fos = new FileOutputStream(file);
            while ((len = is.read(buf)) != -1) {
                total += len;
                fos.write(buf, 0, len);
                if (listener != null) {
                    // Sends the running total and the reported length to onProgressUpdate, which
                    // runs on the main thread; nothing is published when there is no listener.
                    publishProgress(total, contentLength);
                }
            }
            fos.flush();

            path = file.getAbsolutePath();
        } finally {
            // Each stream closes in its own try, so a failed close of one neither skips the other
            // nor replaces the method's outcome.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }

            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }

        return path;
    }

}
