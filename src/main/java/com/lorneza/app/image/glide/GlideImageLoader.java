package com.lorneza.app.image.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.bumptech.glide.Priority;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.RequestManager;
import com.lorneza.app.image.ImageLoader;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSOkHttp3Instrumentation;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import mobi.brisatia.mobile.logging.Log;
import mobi.brisatia.mobile.utils.FileUtils;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

@NBSInstrumented
public class GlideImageLoader extends ImageLoader {
    private static final String TAG = "GlideImageLoader";
    // mipmap://
    public static final String MIPMAP_PREFIX = "mipmap://";
    // drawable://
    public static final String DRAWABLE_PREFIX = "drawable://";
    // file://
    public static final String FILE_PREFIX = "file://";

    /**
     * Placeholder sizes until preloadFile replaces them with the display's pixel size. Only
     * loadBitmap uses them, as its target size.
     */
    private int screenWidth = 800, screenHeight = 1280;

    /**
     * Null until preloadFile runs; clearDiskCache() reads it.
     */
    private Glide glide;

    /**
     * Built from the context given to preloadFile, and used by every display and load method.
     */
    private RequestManager requestManager;

    @Override
    public void preloadFile(Context context, File cacheDir, int diskCacheSize) {
        // Network loads of GlideUrl models then go through OkHttpFetcher with one shared
        // OkHttpClient, not Glide's default URL connection.
        glide = Glide.get(context);
        // 扩展支持OKHTTP CLIENT加载HTTPS-SSL
        glide.register(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.OkHttpLoaderFactory());

        requestManager = Glide.with(context);

        // Captured once, so the values reflect the orientation at the moment preloadFile is
        // called.
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        this.screenHeight = displayMetrics.heightPixels;
        this.screenWidth = displayMetrics.widthPixels;
    }

    /**
     * 清理内存缓存
     */
    @Override
    public void clearMemory() {
        // Forwards Glide's low-memory handling through the request manager, not Glide.clearMemory
        // directly.
        requestManager.onLowMemory();
    }

    /**
     * 清理磁盘缓存
     */
    @Override
    public void clearDiskCache() {
        // Runs on the caller's thread; Glide's disk clearing must run off the main thread, which
        // clearDiskCache(Context) arranges and this overload does not.
        glide.clearDiskCache();
    }

    @Override
    public void pauseRequests() {
        requestManager.pauseRequests();
    }

    @Override
    public void initialize(Context context) {
        // On the main thread the disk clearing is handed to a new thread and may still be running
        // on return, while the memory clearing runs right away; off the main thread the disk is
        // cleared synchronously and the memory cache is left alone.
        clearDiskCache(context);
        clearMemoryCache(context);
    }

    /**
     * 获取缓存大小
     */
    @Override
    public long getCacheSize(Context context) {
        // Stays 0 if measuring throws. The folder is the "glide" subfolder of getCacheDir, where
        // FdzqGlideMoudle puts the disk cache.
        long size = 0L;
        try {
            size = FileUtils.getFolderSize(new File(context.getCacheDir(), "glide"));
        } catch (Exception e) {
            //ignore
        }
        return size;
    }

    /**
     * 清理磁盘缓存
     */
    public void clearDiskCache(final Context context) {
        try {
            // Glide's disk clearing must not run on the main thread, so there a new thread does
            // it. An exception thrown inside that thread is not caught by this try block.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Glide.get(context).clearDiskCache();
                    }
                }).start();
            } else {
                Glide.get(context).clearDiskCache();
            }
        } catch (Exception e) {
            Log.e(TAG, "clearImageDiskCache", e);
        }
    }

    /**
     * clear Memory Cache
     *
     * @param context
     */
    public void clearMemoryCache(final Context context) {
        try {
            // Glide's memory clearing has to run on the main thread; from any other thread this
            // method does nothing.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                Glide.get(context).clearMemory();
            }
        } catch (Exception e) {
            Log.e(TAG, "clearImageMemoryCache", e);
        }
    }

    @Override
    public void displayByteArray(byte[] imageByteArray, ImageView imageView) {
        requestManager.load(imageByteArray).into(imageView);
    }

    @Override
    public void displayUrl(String url, ImageView imageView) {
        requestManager.load(url).into(imageView);
    }

    @Override
    public void displayByteArrayWithSize(byte[] imageByteArray, int width, int height, ImageView imageView) {
        // override fixes the decoded size in pixels, whatever the view's own size.
        requestManager.load(imageByteArray).override(width, height).into(imageView);
    }

    @Override
    public void displayUrlWithSize(String url, int width, int height, ImageView imageView) {
        requestManager.load(url).override(width, height).into(imageView);
    }

    @Override
    public Bitmap loadBitmap(String url) {
        Bitmap bitmap = null;
        try {
            // Blocks the calling thread until the bitmap is decoded or the load fails, at screen
            // size. Returns null on interruption or failure.
            bitmap = requestManager.load(url).asBitmap().into(screenWidth, screenHeight).get();
        } catch (InterruptedException e) {
            Log.e(TAG, "InterruptedException", e);
            // Restores the interrupt flag that get() cleared, so callers up the stack can still
            // see the interruption.
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            Log.e(TAG, "ExecutionException", e);
        }
        return bitmap;
    }

    @Override
    public Bitmap loadScaledBitmap(String url, int width, int height) {
        Bitmap bitmap = null;
        try {
            // Same as loadBitmap, but decoded at the caller's width and height.
            bitmap = requestManager.load(url).asBitmap().into(width, height).get();
        } catch (InterruptedException e) {
            Log.e(TAG, "InterruptedException", e);
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            Log.e(TAG, "ExecutionException", e);
        }
        return bitmap;
    }

    @Override
    public void displayResourceWithPlaceholder(int resId, ImageView imageView, int cornerSize) {
        // Corner radius is cornerSize pixels with a margin of 0, and the transformation reuses
        // bitmaps from Glide's shared pool.
        requestManager.load(resId)
                .bitmapTransform(new Transformation[]{new RoundedCornersTransformation(Glide.get(imageView.getContext()).getBitmapPool(), cornerSize, 0)})
                .into(imageView);
    }

    @Override
    public void displayResource(int resId, ImageView imageView) {
        requestManager.load(resId).into(imageView);
    }

    @Override
    public void displayDrawableResource(int resId, int placeId, ImageView imageView) {
        requestManager.load(resId).placeholder(placeId).into(imageView);
    }

    @Override
    public void displayDrawableResourceWithSize(int resId, int placeId, ImageView imageView, int cornerSize) {
        requestManager.load(resId).placeholder(placeId).bitmapTransform(new Transformation[]{new RoundedCornersTransformation(Glide.get(imageView.getContext()).getBitmapPool(), cornerSize, 0)}).into(imageView);
    }

    @Override
    public void displayFile(File imageFile, ImageView imageView) {
        requestManager.load(imageFile).into(imageView);
    }

    @Override
    public void displayFileWithError(File imageFile, ImageView imageView, int cornerSize) {
        requestManager.load(imageFile).bitmapTransform(new Transformation[]{new RoundedCornersTransformation(Glide.get(imageView.getContext()).getBitmapPool(), cornerSize, 0)}).into(imageView);
    }

    @Override
    public void displayFileWithPlaceholder(File imageFile, int placeId, ImageView imageView) {
        requestManager.load(imageFile).placeholder(placeId).into(imageView);
    }

    @Override
    public void displayFileWithPlaceholderAndSize(File imageFile, int placeId, ImageView imageView, int cornerSize) {
        requestManager.load(imageFile).placeholder(placeId).bitmapTransform(new Transformation[]{new RoundedCornersTransformation(Glide.get(imageView.getContext()).getBitmapPool(), cornerSize, 0)}).into(imageView);
    }

    @Override
    public void cancelRequest(String path, ImageView imageView) {
        if (path != null && (path.contains(MIPMAP_PREFIX) || path.contains(DRAWABLE_PREFIX))) {
            int resId;
            int fromIndex = 0;
            // When a path holds both prefixes, the mipmap one wins.
            if (path.contains(MIPMAP_PREFIX)) {
                fromIndex = path.indexOf(MIPMAP_PREFIX) + MIPMAP_PREFIX.length();
            } else {
                fromIndex = path.indexOf(DRAWABLE_PREFIX) + DRAWABLE_PREFIX.length();
            }
            // Any text after the prefix that is not a plain integer throws NumberFormatException
            // to the caller.
            resId = Integer.parseInt(path.substring(fromIndex));
            displayResource(resId, imageView);
        } else if (path != null && path.contains(FILE_PREFIX)) {
            displayFile(new File(path.replace(FILE_PREFIX, "")), imageView);
        } else {
            requestManager.load(path).into(imageView);
        }
    }

    @Override
    public void displayUrlWithError(String path, ImageView imageView, int cornerSize) {
        // Same prefix dispatch as cancelRequest, but each branch applies rounded corners of
        // cornerSize.
        if (path != null && (path.contains(MIPMAP_PREFIX) || path.contains(DRAWABLE_PREFIX))) {
            int resId;
            int fromIndex = 0;
            if (path.contains(MIPMAP_PREFIX)) {
                fromIndex = path.indexOf(MIPMAP_PREFIX) + MIPMAP_PREFIX.length();
            } else {
                fromIndex = path.indexOf(DRAWABLE_PREFIX) + DRAWABLE_PREFIX.length();
            }
            resId = Integer.parseInt(path.substring(fromIndex));
            displayResourceWithPlaceholder(resId, imageView, cornerSize);
        } else if (path != null && path.contains(FILE_PREFIX)) {
            displayFileWithError(new File(path.replace(FILE_PREFIX, "")), imageView, cornerSize);
        } else {
            requestManager.load(path).bitmapTransform(new Transformation[]{new RoundedCornersTransformation(Glide.get(imageView.getContext()).getBitmapPool(), cornerSize, 0)}).into(imageView);
        }
    }

    @Override
    public void displayUrlWithPlaceholder(String path, int placeId, ImageView imageView) {
        // Same prefix dispatch, with placeId shown while each branch loads.
        if (path != null && (path.contains(MIPMAP_PREFIX) || path.contains(DRAWABLE_PREFIX))) {
            int resId;
            int fromIndex = 0;
            if (path.contains(MIPMAP_PREFIX)) {
                fromIndex = path.indexOf(MIPMAP_PREFIX) + MIPMAP_PREFIX.length();
            } else {
                fromIndex = path.indexOf(DRAWABLE_PREFIX) + DRAWABLE_PREFIX.length();
            }
            resId = Integer.parseInt(path.substring(fromIndex));
            displayDrawableResource(resId, placeId, imageView);
        } else if (path != null && path.contains(FILE_PREFIX)) {
            displayFileWithPlaceholder(new File(path.replace(FILE_PREFIX, "")), placeId, imageView);
        } else {
            requestManager.load(path).placeholder(placeId).into(imageView);
        }
    }

    @Override
    public void displayUrlWithPlaceholderAndSize(String path, int placeId, ImageView imageView, int cornerSize) {
        // Same prefix dispatch, combining placeholder and rounded corners in each branch.
        if (path != null && (path.contains(MIPMAP_PREFIX) || path.contains(DRAWABLE_PREFIX))) {
            int resId;
            int fromIndex = 0;
            if (path.contains(MIPMAP_PREFIX)) {
                fromIndex = path.indexOf(MIPMAP_PREFIX) + MIPMAP_PREFIX.length();
            } else {
                fromIndex = path.indexOf(DRAWABLE_PREFIX) + DRAWABLE_PREFIX.length();
            }
            resId = Integer.parseInt(path.substring(fromIndex));
            displayDrawableResourceWithSize(resId, placeId, imageView, cornerSize);
        } else if (path != null && path.contains(FILE_PREFIX)) {
            displayFileWithPlaceholderAndSize(new File(path.replace(FILE_PREFIX, "")), placeId, imageView, cornerSize);
        } else {
            requestManager.load(path).placeholder(placeId).bitmapTransform(new Transformation[]{new RoundedCornersTransformation(Glide.get(imageView.getContext()).getBitmapPool(), cornerSize, 0)}).into(imageView);
        }
    }

    @Override
    public void displayUrlWithListener(String url, ImageView imageView, final ImageLoadListener listener) {
        // A null or empty url returns at once without calling the listener, so onLoadStart does
        // not fire and the view keeps its current image.
        if (!TextUtils.isEmpty(url)) {
            if (listener != null) {
                listener.onLoadStart();
            }
            if (url.contains(MIPMAP_PREFIX) || url.contains(DRAWABLE_PREFIX)) {
                String imgId = null;
                if (url.contains(MIPMAP_PREFIX)) {
                    imgId = url.substring(url.indexOf(MIPMAP_PREFIX) + MIPMAP_PREFIX.length());
                } else {
                    imgId = url.substring(url.indexOf(DRAWABLE_PREFIX) + DRAWABLE_PREFIX.length());
                }
                // Both callbacks return false, so Glide still sets the drawable or error image on
                // the view as usual; the listener is told in addition. dontAnimate turns off the
                // cross-fade.
                requestManager.load(Integer.parseInt(imgId)).listener(new com.bumptech.glide.request.RequestListener<Integer, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, Integer model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource) {
                        if (listener != null) {
                            listener.onLoadFailed();
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, Integer model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        if (listener != null) {
                            listener.onLoadSuccess(resource);
                        }
                        return false;
                    }
                }).dontAnimate().into(imageView);
            } else if (url.contains(FILE_PREFIX)) {
                requestManager.load(new File(url.replace(FILE_PREFIX, ""))).listener(new com.bumptech.glide.request.RequestListener<File, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, File model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource) {
                        if (listener != null) {
                            listener.onLoadFailed();
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, File model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        if (listener != null) {
                            listener.onLoadSuccess(resource);
                        }
                        return false;
                    }
                }).dontAnimate().into(imageView);
            } else {
                // Anything without a known prefix is passed to Glide as a string model.
                requestManager.load(url).listener(new com.bumptech.glide.request.RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource) {
                        if (listener != null) {
                            listener.onLoadFailed();
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, String model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        if (listener != null) {
                            listener.onLoadSuccess(resource);
                        }
                        return false;
                    }
                }).dontAnimate().into(imageView);
            }
        }
    }

    @Override
    public void displayUrlWithErrorAndListener(String path, ImageView imageView, int cornerSize, final ImageLoadListener listener) {
        if (listener != null) {
            listener.onLoadStart();
        }
        // Unlike displayUrlWithListener there is no empty check, so onLoadStart fires even for a
        // null path.
        if (path != null && (path.contains(MIPMAP_PREFIX) || path.contains(DRAWABLE_PREFIX))) {
            String imgId = null;
            if (path.contains(MIPMAP_PREFIX)) {
                imgId = path.substring(path.indexOf(MIPMAP_PREFIX) + MIPMAP_PREFIX.length());
            } else {
                imgId = path.substring(path.indexOf(DRAWABLE_PREFIX) + DRAWABLE_PREFIX.length());
            }
            // The listener, dontAnimate and rounded-corner transformation are applied in the same
            // way to all three branches.
            requestManager.load(Integer.parseInt(imgId)).listener(new com.bumptech.glide.request.RequestListener<Integer, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                @Override
                public boolean onException(Exception e, Integer model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource) {
                    if (listener != null) {
                        listener.onLoadFailed();
                    }
                    return false;
                }

                @Override
                public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, Integer model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    if (listener != null) {
                        listener.onLoadSuccess(resource);
                    }
                    return false;
                }
            }).dontAnimate().bitmapTransform(new Transformation[]{new RoundedCornersTransformation(Glide.get(imageView.getContext()).getBitmapPool(), cornerSize, 0)})
                    .into(imageView);
        } else if (path != null && path.contains(FILE_PREFIX)) {
            requestManager.load(new File(path.replace(FILE_PREFIX, "")))
                    .listener(new com.bumptech.glide.request.RequestListener<File, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, File model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource) {
                            if (listener != null) {
                                listener.onLoadFailed();
                            }
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, File model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            if (listener != null) {
                                listener.onLoadSuccess(resource);
                            }
                            return false;
                        }
                    }).dontAnimate().bitmapTransform(new Transformation[]{new RoundedCornersTransformation(Glide.get(imageView.getContext()).getBitmapPool(), cornerSize, 0)}).into(imageView);
        } else {
            requestManager.load(path).listener(new com.bumptech.glide.request.RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource) {
                    if (listener != null) {
                        listener.onLoadFailed();
                    }
                    return false;
                }

                @Override
                public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, String model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    if (listener != null) {
                        listener.onLoadSuccess(resource);
                    }
                    return false;
                }
            }).dontAnimate().bitmapTransform(new Transformation[]{new RoundedCornersTransformation(Glide.get(imageView.getContext()).getBitmapPool(), cornerSize, 0)})
                    .into(imageView);
        }
    }

    @Override
    public void displayUrlWithPlaceholderAndListener(String path, int placeId, ImageView imageView, final ImageLoadListener listener) {
        if (listener != null) {
            listener.onLoadStart();
        }
        // Same three-way dispatch as displayUrlWithErrorAndListener, with a placeholder instead of
        // rounded corners.
        if (path != null && (path.contains(MIPMAP_PREFIX) || path.contains(DRAWABLE_PREFIX))) {
            String imgId = null;
            if (path.contains(MIPMAP_PREFIX)) {
                imgId = path.substring(path.indexOf(MIPMAP_PREFIX) + MIPMAP_PREFIX.length());
            } else {
                imgId = path.substring(path.indexOf(DRAWABLE_PREFIX) + DRAWABLE_PREFIX.length());
            }
            requestManager.load(Integer.parseInt(imgId)).placeholder(placeId)
                    .listener(new com.bumptech.glide.request.RequestListener<Integer, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, Integer model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource) {
                            if (listener != null) {
                                listener.onLoadFailed();
                            }
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, Integer model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            if (listener != null) {
                                listener.onLoadSuccess(resource);
                            }
                            return false;
                        }
                    }).dontAnimate().into(imageView);

        } else if (path != null && path.contains(FILE_PREFIX)) {
            requestManager.load(new File(path.replace(FILE_PREFIX, ""))).placeholder(placeId)
                    .listener(new com.bumptech.glide.request.RequestListener<File, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, File model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource) {
                            if (listener != null) {
                                listener.onLoadFailed();
                            }
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, File model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            if (listener != null) {
                                listener.onLoadSuccess(resource);
                            }
                            return false;
                        }
                    }).dontAnimate().into(imageView);
        } else {
            requestManager.load(path).placeholder(placeId).listener(new com.bumptech.glide.request.RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource) {
                    if (listener != null) {
                        listener.onLoadFailed();
                    }
                    return false;
                }

                @Override
                public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, String model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    if (listener != null) {
                        listener.onLoadSuccess(resource);
                    }
                    return false;
                }
            }).dontAnimate().into(imageView);
        }
    }

    @Override
    public void displayUrlWithPlaceholderSizeAndListener(String path, int placeId, ImageView imageView, int cornerSize, final ImageLoadListener listener) {
        if (listener != null) {
            listener.onLoadStart();
        }
        requestManager.load(path).placeholder(placeId).listener(new com.bumptech.glide.request.RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource) {
                if (listener != null) {
                    listener.onLoadFailed();
                }
                return false;
            }

            @Override
            public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, String model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                if (listener != null) {
                    listener.onLoadSuccess(resource);
                }
                return false;
            }
        }).dontAnimate().bitmapTransform(new Transformation[]{new RoundedCornersTransformation(Glide.get(imageView.getContext()).getBitmapPool(), cornerSize, 0)})
                .into(imageView);
    }

    @Override
    public AbsListView.OnScrollListener createScrollListener(Object... params) {
        // params are ignored and both callbacks are empty, so scrolling neither pauses nor resumes
        // requests.
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        };
    }

    // OkHttp client used by the URL loader, with the platform's default certificate and host checks
    private static OkHttpClient createOkHttpClient() {
        // The builder comes from the instrumentation helper; nothing is added to it before
        // building.
        OkHttpClient.Builder builder = NBSOkHttp3Instrumentation.builderInit();
        return builder.build();
    }

    /**
     * Fetches one image over HTTP. The stream and body are stored in fields so that cleanup() can close
     * them once the load is over.
     */
    static class OkHttpFetcher implements DataFetcher {
        /**
         * Shared with every other fetcher built by the same factory.
         */
        private final OkHttpClient client;
        private final GlideUrl glideUrl;
        /**
         * Both stay null until loadStream reaches them; cleanup checks for null before closing.
         */
        private InputStream stream;
        private ResponseBody responseBody;

        public OkHttpFetcher(OkHttpClient client, GlideUrl glideUrl) {
            this.client = client;
            this.glideUrl = glideUrl;
        }

        @Override
        public Object loadData(Priority priority) throws Exception {
            return loadStream(priority);
        }

        public InputStream loadStream(Priority priority) throws Exception {
            // Each header carried by the GlideUrl is copied onto the request.
            Request.Builder requestBuilder = new Request.Builder()
                    .url(glideUrl.toStringUrl());
            for (Map.Entry<String, String> headerEntry : glideUrl.getHeaders().entrySet()) {
                requestBuilder.addHeader(headerEntry.getKey(), headerEntry.getValue());
            }
            Request request = requestBuilder.build();
            // execute() is synchronous, so this blocks the thread Glide runs the fetch on until
            // headers arrive.
            Response response = client.newCall(request).execute();
            // Stored before the status check, so the body of a failed response is still closed by
            // cleanup(). Closing it there releases the connection.
            responseBody = response.body();
            // Any non-2xx code becomes an IOException, which Glide reports as a failed load,
            // reaching onException in the listener variants.
            if (!response.isSuccessful()) {
                throw new IOException("Request failed with code: " + response.code());
            }

            long contentLength = responseBody.contentLength();
            // contentLength is -1 when the server sends none; Glide's ContentLengthInputStream
            // wraps the body stream with that length.
            stream = com.bumptech.glide.util.ContentLengthInputStream.obtain(responseBody.byteStream(), contentLength);
            return stream;
        }

        @Override
        public void cleanup() {
            // The stream is closed before the body, each in its own try, so a failure on one still
            // lets the other close; a stream IOException is dropped while a body exception is
            // logged.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    // Ignored
                }
            }
            if (responseBody != null) {
                try {
                    responseBody.close();
                } catch (Exception e) {
                    Log.e(TAG, "Exception", e);
                }
            }
        }

        @Override
        public String getId() {
            // Glide's cache key for this load comes from the GlideUrl, so fetches that share it
            // share cached data.
            return glideUrl.getCacheKey();
        }

        /**
         * Empty, so a call already executing runs to completion even after Glide cancels the load.
         */
        @Override
        public void cancel() {
        }
    }

    /**
     * width and height are ignored; the image is fetched at full size and Glide resizes after
     * decoding.
     */
    static class OkHttpUrlLoader implements com.bumptech.glide.load.model.ModelLoader<GlideUrl, InputStream> {
        private final OkHttpClient client;

        public OkHttpUrlLoader(OkHttpClient client) {
            this.client = client;
        }

        @Override
        public DataFetcher<InputStream> getResourceFetcher(GlideUrl model,
                                                int width, int height) {
            // A new fetcher per load, since each one holds the stream and body of its own
            // response.
            return new OkHttpFetcher(client, model);
        }

        public static class OkHttpLoaderFactory implements com.bumptech.glide.load.model.ModelLoaderFactory<GlideUrl, InputStream> {
            private OkHttpClient client;
            /**
             * volatile plus the double check below builds the default client at most once, on
             * first use, and shares it across threads and factories.
             */
            private static volatile OkHttpClient defaultClient;

            private static OkHttpClient getDefaultClient() {
                if (defaultClient == null) {
                    synchronized (OkHttpLoaderFactory.class) {
                        if (defaultClient == null) {
                            defaultClient = createOkHttpClient();
                        }
                    }
                }
                return defaultClient;
            }

            /**
             * preloadFile uses this constructor, so the registered loader runs on the shared
             * default client.
             */
            public OkHttpLoaderFactory() {
                this(getDefaultClient());
            }

            public OkHttpLoaderFactory(OkHttpClient client) {
                this.client = client;
            }

            @Override
            public com.bumptech.glide.load.model.ModelLoader<GlideUrl, InputStream> build(Context context, com.bumptech.glide.load.model.GenericLoaderFactory multiFactory) {
                // Each build returns a new loader over the same client.
                return new OkHttpUrlLoader(client);
            }

            /**
             * Empty, so the shared client is not shut down when Glide drops this factory.
             */
            @Override
            public void teardown() {
            }
        }
    }
}
