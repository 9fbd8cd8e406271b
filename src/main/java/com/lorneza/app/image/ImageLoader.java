/*
 * Declares the image operations the app uses, loading from URLs, files, resources or byte arrays
 * with an optional placeholder, error image, size or load listener, plus cache, preload and pause
 * controls, and hands out one shared implementation. getInstance builds a GlideImageLoader on its
 * first call and returns that same object afterwards, so all callers share one loader. Callers
 * reach the loader only through getInstance, since the constructor is protected.
 */
package com.lorneza.app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.lorneza.app.image.glide.GlideImageLoader;

import java.io.File;

public abstract class ImageLoader {
    /**
     * Null until the first getInstance call, then holds the shared loader; nothing in this class
     * resets it.
     */
    private static ImageLoader instance;

    /**
     * Callback taken by the display methods with a listener argument, reporting a load's start,
     * its failure, or its success with the resulting Drawable.
     */
    public interface ImageLoadListener {
        void onLoadFailed();

        void onLoadStart();

        void onLoadSuccess(Drawable drawable);
    }

    public abstract void cancelRequest(String url, ImageView imageView);

    public abstract void clearDiskCache();

    public abstract void clearMemory();

    public abstract AbsListView.OnScrollListener createScrollListener(Object... params);

    public abstract void displayByteArray(byte[] data, ImageView imageView);

    public abstract void displayByteArrayWithSize(byte[] data, int width, int height, ImageView imageView);

    public abstract void displayDrawableResource(int resId, int placeholderResId, ImageView imageView);

    public abstract void displayDrawableResourceWithSize(int resId, int placeholderResId, ImageView imageView, int size);

    public abstract void displayFile(File file, ImageView imageView);

    public abstract void displayFileWithError(File file, ImageView imageView, int errorResId);

    public abstract void displayFileWithPlaceholder(File file, int placeholderResId, ImageView imageView);

    public abstract void displayFileWithPlaceholderAndSize(File file, int placeholderResId, ImageView imageView, int size);

    public abstract void displayResource(int resId, ImageView imageView);

    public abstract void displayResourceWithPlaceholder(int resId, ImageView imageView, int placeholderResId);

    public abstract void displayUrl(String url, ImageView imageView);

    public abstract void displayUrlWithError(String url, ImageView imageView, int errorResId);

    public abstract void displayUrlWithErrorAndListener(String url, ImageView imageView, int errorResId, ImageLoadListener listener);

    public abstract void displayUrlWithListener(String url, ImageView imageView, ImageLoadListener listener);

    public abstract void displayUrlWithPlaceholder(String url, int placeholderResId, ImageView imageView);

    public abstract void displayUrlWithPlaceholderAndListener(String url, int placeholderResId, ImageView imageView, ImageLoadListener listener);

    public abstract void displayUrlWithPlaceholderAndSize(String url, int placeholderResId, ImageView imageView, int size);

    public abstract void displayUrlWithPlaceholderSizeAndListener(String url, int placeholderResId, ImageView imageView, int size, ImageLoadListener listener);

    public abstract void displayUrlWithSize(String url, int width, int height, ImageView imageView);

    public abstract long getCacheSize(Context context);

    public abstract void initialize(Context context);

    public abstract Bitmap loadBitmap(String url);

    public abstract Bitmap loadScaledBitmap(String url, int width, int height);

    public abstract void pauseRequests();

    public abstract void preloadFile(Context context, File file, int size);

    /**
     * Protected so that only subclasses such as GlideImageLoader can be constructed; other code
     * goes through getInstance.
     */
    protected ImageLoader() {
    }

    /**
     * The first call fixes the implementation; every later call returns that identical reference,
     * for example two calls compare equal with ==.
     */
    public static ImageLoader getInstance() {
        if (instance == null) {
            instance = new GlideImageLoader();
        }
        return instance;
    }
}
