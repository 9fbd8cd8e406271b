package mobi.brisatia.mobile.service.cache;

import java.io.File;

import mobi.brisatia.mobile.service.conf.ConfigService;
import mobi.brisatia.mobile.utils.FileUtils;

/**
 * The object cache: a folder "object" under the app's cache root.
 */
public class CacheManager {
    private final File dir;

    public CacheManager(ConfigService configService) {
        this.dir = new File(configService.getCacheDir(), "object");
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /** Bytes the cache holds. */
    public long size() {
        return FileUtils.getFolderSize(dir);
    }

    /** Empties the cache. */
    public void clearCache() {
        FileUtils.delAllFile(dir.getAbsolutePath());
    }
}
