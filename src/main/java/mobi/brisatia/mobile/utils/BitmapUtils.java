package mobi.brisatia.mobile.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Bitmap helpers.
 */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    /** Decodes encoded image bytes (PNG, JPEG, …); null for no bytes or undecodable ones. */
    public static Bitmap bytes2Bitmap(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
