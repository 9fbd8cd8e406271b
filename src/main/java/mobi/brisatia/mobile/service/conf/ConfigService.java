/*
 * Resolves the app's cache root once through StorageUtils and creates the image and download
 * folders below it, so every getter returns a fixed folder chosen at construction.
 */
package mobi.brisatia.mobile.service.conf;

import android.content.Context;

import java.io.File;

import mobi.brisatia.mobile.utils.StorageUtils;

/**
 * The app's folders: the cache root, and below it the image and download folders.
 */
public class ConfigService {
    private final File cacheDir;
    private final File imageDir;
    private final File downloadDir;

    public ConfigService(Context context) {
        this.cacheDir = StorageUtils.getExternalCacheDir(context);
        // Both subfolders are built from cacheDir, so they follow it onto internal storage when
        // external storage is not mounted.
        this.imageDir = folder(cacheDir, "image");
        this.downloadDir = folder(cacheDir, "download");
    }

    private static File folder(File parent, String name) {
        File dir = new File(parent, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public File getCacheDir() {
        return cacheDir;
    }

    public File getImageDir() {
        return imageDir;
    }

    public File getDownloadDir() {
        return downloadDir;
    }
}
