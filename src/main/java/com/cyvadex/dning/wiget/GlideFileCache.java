package com.cyvadex.dning.wiget;

import android.content.Context;

import com.bumptech.glide.h_2;

import java.io.File;

public class GlideFileCache {

    public static File loadFile(final Context context, String url) {
        // Any exception during the request is printed and null is returned, so callers must check
        // for null.
        try {
            h_2<File> fileRequest = com.bumptech.glide.b.d(context).e();
            fileRequest.a(url);
            return fileRequest.G().get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
