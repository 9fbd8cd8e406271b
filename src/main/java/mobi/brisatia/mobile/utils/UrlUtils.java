package mobi.brisatia.mobile.utils;

import android.net.Uri;
import android.webkit.URLUtil;

/**
 * URL helpers.
 */
public final class UrlUtils {

    private UrlUtils() {
    }

    /** The host of the URL, or null when it has none. */
    public static String getHost(String url) {
        return url == null ? null : Uri.parse(url).getHost();
    }

    /** True for an http or https URL with a host. */
    public static boolean isUrl(String url) {
        return URLUtil.isNetworkUrl(url) && getHost(url) != null;
    }
}
