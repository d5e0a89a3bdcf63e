/*
 * Downloads url through Glide's cache and returns the local File. It blocks the calling thread
 * until the download is done and returns null on any failure.
 */
package com.cyvadex.dning.wiget;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.io.File;

public class GlideFileCache {

    public static File loadFile(final Context context, String url) {
        try {
            RequestBuilder<File> fileRequest = Glide.with(context).downloadOnly();
            fileRequest.load(url);
            return fileRequest.submit().get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
