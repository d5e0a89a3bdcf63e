/*
 * Implements the picture library's ImageEngine on top of Glide. It covers plain and GIF loads,
 * fixed-size grid thumbnails, rounded folder covers and a preview loader that chooses between an
 * ImageView and a SubsamplingScaleImageView for long images. One shared instance is created lazily
 * by getInstance. Each method starts a Glide request tied to the given context, so the request
 * follows that context's lifecycle.
 */
package com.cyvadex.dning.wiget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.tools.MediaUtils;
import com.luck.picture.lib.widget.longimage.ImageSource;
import com.luck.picture.lib.widget.longimage.ImageViewState;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;
import com.cyvadex.dning.R;

public class GlideImageLoader implements ImageEngine {

    /**
     * Created on the first getInstance call.
     */
    private static GlideImageLoader instance;

    private GlideImageLoader() {

    }

    @Override
    public void loadImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    @Override
    public void loadAsGifImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        // Decodes the resource as a GifDrawable rather than a static image.
        RequestBuilder<GifDrawable> glideRequest = Glide.with(context).asGif();
        glideRequest.load(url);
        glideRequest.into(imageView);
    }

    @Override
    public void loadGridImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        // Fixed 200 by 200 size with lib_icon_image_placeholder, the same placeholder that
        // loadFolderImage uses.
        Glide.with(context).load(url).override(200, 200).centerCrop().apply(new RequestOptions()
                .placeholder(R.drawable.lib_icon_image_placeholder))
                .into(imageView);
    }

    @Override
    public void loadFolderImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        RequestBuilder<Bitmap> glideRequest = Glide.with(context).asBitmap();
        glideRequest.load(url);
        // Fixed 180 by 180 size with the same placeholder as loadGridImage.
        glideRequest.override(180, 180).centerCrop().sizeMultiplier(0.5f).apply(new RequestOptions()
                .placeholder(R.drawable.lib_icon_image_placeholder))
                .into(new BitmapImageViewTarget(imageView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        circularBitmapDrawable.setCornerRadius(8);
                        imageView.setImageDrawable(circularBitmapDrawable);
                    }
                });
    }

    /**
     * The callback is optional. It sees onShowLoading when the load starts, and onHideLoading on
     * failure or once the bitmap arrives.
     */
    @Override
    public void loadImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView, SubsamplingScaleImageView longImageView, OnImageCompleteCallback callback) {
        RequestBuilder<Bitmap> glideRequest = Glide.with(context).asBitmap();
        glideRequest.load(url);
        glideRequest.into(new ImageViewTarget<Bitmap>(imageView) {

            @Override
            public void onLoadStarted(@Nullable Drawable placeholder) {
                super.onLoadStarted(placeholder);
                if (callback != null) {
                    callback.onShowLoading();
                }
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                if (callback != null) {
                    callback.onHideLoading();
                }
            }

            @Override
            protected void setResource(@Nullable Bitmap resource) {
                if (callback != null) {
                    callback.onHideLoading();
                }
                if (resource != null) {
                    // Exactly one of the two views stays visible, chosen from the bitmap's width
                    // and height.
                    boolean isLongImg = MediaUtils.isLongImg(resource.getWidth(), resource.getHeight());
                    longImageView.setVisibility(isLongImg ? View.VISIBLE : View.GONE);
                    imageView.setVisibility(isLongImg ? View.GONE : View.VISIBLE);
                    // Long images get zoom, pan and quick scale, a 100 ms double-tap zoom and
                    // center-crop minimum scaling. They open at scale 0 and point (0, 0) with no
                    // rotation.
                    if (isLongImg) {
                        longImageView.setQuickScaleEnabled(true);
                        longImageView.setZoomEnabled(true);
                        longImageView.setPanEnabled(true);
                        longImageView.setDoubleTapZoomDuration(100);
                        longImageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
                        longImageView.setDoubleTapZoomDpi(2);
                        longImageView.setImage(ImageSource.cachedBitmap(resource)
                                , new ImageViewState(0, new PointF(0, 0), SubsamplingScaleImageView.ORIENTATION_0));
                    } else {
                        imageView.setImageBitmap(resource);
                    }
                }
            }
        });
    }

    @Override
    public void loadImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView, SubsamplingScaleImageView longImageView) {
        // Passes a null callback, which every callback use above checks for.
        loadImage(context, url, imageView, longImageView, null);
    }

    public static GlideImageLoader getInstance() {
        // The outer check skips locking once the instance exists; the inner check stops two
        // threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (GlideImageLoader.class) {
                if (instance == null) {
                    instance = new GlideImageLoader();
                }
            }
        }
        return instance;
    }
}
