/*
 * Wraps Glide calls that load images into ImageViews, reached through a lazily created shared
 * instance. The plain overloads load a URL or a local file, some with placeholder and error
 * drawables. The listener overloads load a bitmap into a BitmapImageViewTarget that, once the
 * image is set, also hands the URL, view and bitmap to the listener.
 */
package com.evsania.industloan.platform.net.http.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.io.File;

/**
 * Loads remote or local images into ImageViews through Glide, with placeholder and error drawables;
 * a listener also gets the bitmap.
 */
public class ImageLoader {
    private static ImageLoader instance;

    /**
     * synchronized so concurrent first calls create only one instance.
     */
    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    public void loadImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    public void loadImage(Context context, String url, ImageView imageView, int placeholder, int error) {
        Glide.with(context).load(url).placeholder(placeholder).error(error).into(imageView);
    }

    public void loadImage(Context context, String url, ImageView imageView, int placeholder, int error,
                          final ImageLoadListener listener) {
        // asBitmap is required because target returns a BitmapImageViewTarget, which takes a
        // Bitmap.
        Glide.with(context).load(url).asBitmap().placeholder(placeholder).error(error).into(target(url, imageView, listener));
    }

    public void load(Context context, String url, ImageView imageView, ImageLoadListener listener) {
        Glide.with(context).load(url).asBitmap().into(target(url, imageView, listener));
    }

    public void loadLocalImage(Context context, String path, ImageView imageView, int placeholder, int error) {
        Glide.with(context).load(new File(path)).placeholder(placeholder).error(error).into(imageView);
    }

    private BitmapImageViewTarget target(final String url, final ImageView imageView, final ImageLoadListener listener) {
        return new BitmapImageViewTarget(imageView) {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                // The super call puts the bitmap into the view first; this runs only when loading
                // succeeds, so the listener is not called when the error drawable is shown.
                super.onResourceReady(bitmap, animation);
                if (listener != null) {
                    listener.onBitmapLoaded(url, imageView, bitmap);
                }
            }
        };
    }
}
