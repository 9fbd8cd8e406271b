package mobi.brisatia.mobile.service.upgrade;

/**
 * Hears how the download of an update goes.
 */
public interface OnUpgradeListener {

    /** A download begins; forceUpgrade when it runs in the foreground, with no notification. */
    void upgrade(boolean forceUpgrade);

    /** total bytes, p percent done. */
    void progress(int total, int p);

    /** The APK is at path. */
    void onFinish(String path);

    void onFailure(String message);
}
