package com.lorneza.app.image.glide;

import android.content.Context;
import android.util.Log;

import com.bumptech.glide.l;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.a.f;
import com.bumptech.glide.load.engine.b.d;
import com.bumptech.glide.load.engine.b.h;
import com.bumptech.glide.load.engine.b.k;
import com.bumptech.glide.m;

import java.io.File;

/**
 * Glide configuration for the app; only the builder hook sets anything, the other hook is left
 * empty.
 */
public class FdzqGlideMoudle implements com.bumptech.glide.d.a_2 {

    /**
     * Disk cache of 50M in the app cache dir, half of the default memory cache and bitmap pool,
     * RGB_565 decoding.
     */
    @Override
    public void a(Context context, m builder) {
        File cacheDir = context.getCacheDir();
        //path
        String cachePath = cacheDir.getPath();
        //max Size (50M)
        // 指定内部缓存目录
        builder.a(new d(cachePath, "glide",52428800 ));
        k defaultCalculator = new k(context);
        int defaultMemoryCacheSize = defaultCalculator.a();
        int defaultBitmapPoolSize = defaultCalculator.b();

        Log.d("FdzqGlideMoudle", "default: defaultMemoryCacheSize=" + defaultMemoryCacheSize + ",defaultBitmapPoolSize=" + defaultBitmapPoolSize);

        // Integer division truncates, e.g. 25165825 becomes 12582912.
        int customMemoryCacheSize = (int) (defaultMemoryCacheSize / 2);
        int customBitmapPoolSize = (int) (defaultBitmapPoolSize / 2);

        Log.d("FdzqGlideMoudle", "custom: customMemoryCacheSize=" + customMemoryCacheSize + ",customBitmapPoolSize=" + customBitmapPoolSize);

        builder.a(new h(customMemoryCacheSize));
        builder.a(new f(customBitmapPoolSize));
        // RGB_565 uses 2 bytes per pixel against 4 for ARGB_8888 and drops alpha.
        builder.a(DecodeFormat.PREFER_RGB_565);

    }

    @Override
    public void a(Context context, l glide) {
    }
}
