/*
 * Both entry points set up PictureSelector the same way, with images only, the Glide loader and
 * single selection. They differ only in using the gallery or the camera. Each result goes through
 * a ResultListener that passes the first item's path to the caller's Callback. A cancel or an
 * empty result never calls the Callback.
 */
package com.cyvadex.dning.util;

import android.app.Activity;
import android.text.TextUtils;

import com.cyvadex.dning.wiget.GlideImageLoader;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;

import java.util.List;

/**
 * Picks one image with PictureSelector, from the gallery or the camera, and hands its file path on.
 */
public class ImagePicker {

    public interface Callback {
        /**
         * Receives the real file path when PictureSelector gives one, else its plain path.
         */
        void onImagePicked(String file);
    }

    public static void openGallery(Activity activity, Callback callback) {
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideImageLoader.getInstance())
                .selectionMode(PictureConfig.SINGLE)
                .forResult(new ResultListener(callback));
    }

    public static void takePhoto(Activity activity, Callback callback) {
        PictureSelector.create(activity)
                .openCamera(PictureMimeType.ofImage())
                .imageEngine(GlideImageLoader.getInstance())
                .selectionMode(PictureConfig.SINGLE)
                .forResult(new ResultListener(callback));
    }

    private static class ResultListener implements OnResultCallbackListener<LocalMedia> {
        private final Callback callback;

        ResultListener(Callback callback) {
            this.callback = callback;
        }

        @Override
        public void onResult(List<LocalMedia> result) {
            // A null or empty result is handled like a cancel, and the callback is not called.
            if (result == null || result.isEmpty()) {
                return;
            }
            // Single selection mode is set, so only the first entry is used.
            LocalMedia media = result.get(0);
            // The real path is a file path; getPath may be a content URI on newer Android.
            String file = TextUtils.isEmpty(media.getRealPath()) ? media.getPath() : media.getRealPath();
            callback.onImagePicked(file);
        }

        @Override
        public void onCancel() {
        }
    }
}
