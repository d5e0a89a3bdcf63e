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

import com.bumptech.glide.h_2;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;
import com.cyvadex.dning.R;

/**
 * One shared instance; the constructor is private, so obtain it only through getInstance.
 */
public class GlideImageLoader implements com.luck.picture.lib.v0.b {

    private static GlideImageLoader instance;

    private GlideImageLoader() {

    }

    @Override
    public void a(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        com.bumptech.glide.b.d(context).a(url).a(imageView);
    }

    @Override
    public void b(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        h_2<com.bumptech.glide.load.q.h.c> glideRequest = com.bumptech.glide.b.d(context).d();
        glideRequest.a(url);
        glideRequest.a(imageView);
    }

    @Override
    public void c(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        // Fixed 200 by 200 size with lib_icon_image_placeholder, the same placeholder that d uses.
        com.bumptech.glide.b.d(context).a(url).a(200, 200).b().a(new com.bumptech.glide.p.h_2()
                .a(R.drawable.lib_icon_image_placeholder))
                .a(imageView);
    }

    @Override
    public void d(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        h_2<Bitmap> glideRequest = com.bumptech.glide.b.d(context).b();
        glideRequest.a(url);
        // Fixed 180 by 180 size with the same placeholder as c.
        glideRequest.a(180, 180).b().a(0.5f).a(new com.bumptech.glide.p.h_2()
                .a(R.drawable.lib_icon_image_placeholder))
                .a(new com.bumptech.glide.p.l.b(imageView) {
                    @Override
                    protected void a(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        // The radius is in pixels, so the rounding looks smaller on denser
                        // screens.
                        circularBitmapDrawable.setCornerRadius(8);
                        imageView.setImageDrawable(circularBitmapDrawable);
                    }
                });
    }

    @Override
    public void a(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView, SubsamplingScaleImageView longImageView, com.luck.picture.lib.z0.e_2 callback) {
        h_2<Bitmap> glideRequest = com.bumptech.glide.b.d(context).b();
        glideRequest.a(url);
        glideRequest.a(new com.bumptech.glide.p.l.e_2<Bitmap>(imageView) {

            @Override
            public void b(@Nullable Drawable placeholder) {
                super.b(placeholder);
                if (callback != null) {
                    callback.a();
                }
            }

            @Override
            public void a(@Nullable Drawable errorDrawable) {
                super.a(errorDrawable);
                if (callback != null) {
                    callback.b();
                }
            }

            @Override
            protected void a(@Nullable Bitmap resource) {
                // Runs before the null check, so it fires even when no bitmap arrived.
                if (callback != null) {
                    callback.b();
                }
                if (resource != null) {
                    // Exactly one of the two views stays visible, chosen from the bitmap's width
                    // and height.
                    boolean eqImg = com.luck.picture.lib.f1.h_2.a(resource.getWidth(), resource.getHeight());
                    longImageView.setVisibility(eqImg ? View.VISIBLE : View.GONE);
                    imageView.setVisibility(eqImg ? View.GONE : View.VISIBLE);
                    if (eqImg) {
                        longImageView.setQuickScaleEnabled(true);
                        longImageView.setZoomEnabled(true);
                        longImageView.setPanEnabled(true);
                        longImageView.setDoubleTapZoomDuration(100);
                        longImageView.setMinimumScaleType(2);
                        longImageView.setDoubleTapZoomDpi(2);
                        longImageView.a(com.luck.picture.lib.widget.longimage.e_2.a(resource)
                                , new com.luck.picture.lib.widget.longimage.f_2(0, new PointF(0, 0), 0));
                    } else {
                        imageView.setImageBitmap(resource);
                    }
                }
            }
        });
    }

    public static GlideImageLoader getInstance() {
        // Checked again inside the lock so that concurrent first calls still create only one
        // instance.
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
