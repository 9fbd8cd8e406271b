/*
 * Configures Glide's caches and decoding: a disk cache capped at 50M inside the app's cache
 * directory, a memory cache and bitmap pool each set to half of the sizes Glide itself would pick
 * for this device, and RGB_565 as the preferred bitmap format.
 */
package com.lorneza.app.image.glide;

import android.content.Context;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.module.GlideModule;

import java.io.File;

public class FdzqGlideMoudle implements GlideModule {

    /**
     * Disk cache of 50M in the app cache dir, half of the default memory cache and bitmap pool,
     * RGB_565 decoding.
     */
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        File cacheDir = context.getCacheDir();
        //path
        String cachePath = cacheDir.getPath();
        //max Size (50M)
        // 指定内部缓存目录
        builder.setDiskCache(new DiskLruCacheFactory(cachePath, "glide",52428800 ));
        // Glide's own defaults for this device, used as the base for the halved sizes below.
        MemorySizeCalculator defaultCalculator = new MemorySizeCalculator(context);
        int defaultMemoryCacheSize = defaultCalculator.getMemoryCacheSize();
        int defaultBitmapPoolSize = defaultCalculator.getBitmapPoolSize();

        Log.d("FdzqGlideMoudle", "default: defaultMemoryCacheSize=" + defaultMemoryCacheSize + ",defaultBitmapPoolSize=" + defaultBitmapPoolSize);

        // Integer division rounds down, e.g. a default of 10000001 bytes gives 5000000.
        int customMemoryCacheSize = (int) (defaultMemoryCacheSize / 2);
        int customBitmapPoolSize = (int) (defaultBitmapPoolSize / 2);

        Log.d("FdzqGlideMoudle", "custom: customMemoryCacheSize=" + customMemoryCacheSize + ",customBitmapPoolSize=" + customBitmapPoolSize);

        builder.setMemoryCache(new LruResourceCache(customMemoryCacheSize));
        builder.setBitmapPool(new LruBitmapPool(customBitmapPoolSize));
        // RGB_565 takes 2 bytes per pixel instead of 4 and has no alpha channel.
        builder.setDecodeFormat(DecodeFormat.PREFER_RGB_565);

    }

    @Override
    public void registerComponents(Context context, Glide glide) {
    }
}
