package mobi.brisatia.mobile.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Where the app may keep its files.
 */
public final class StorageUtils {

    private StorageUtils() {
    }

    /**
     * The app's cache folder on external storage when that is mounted, else the internal cache
     * folder.
     */
    public static File getExternalCacheDir(Context context) {
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalCacheDir();
        }
        if (dir == null) {
            dir = context.getCacheDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
