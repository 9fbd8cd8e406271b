/*
 * Downloads an APK through a DownloadHttpClient and sends its callbacks to the listener registered
 * under the download's name, to an optional ongoing notification, and to an optional install.
 * upgrade() first tells the listener whether the download runs without a notification. The handler
 * then records the total size on start and reports each progress step; on finish or failure it
 * removes the notification before informing the listener. The listener is looked up again at each
 * callback, so one set or replaced mid-download receives the later events.
 */
package mobi.brisatia.mobile.service.upgrade;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import mobi.brisatia.mobile.http.download.DownloadHttpClient;
import mobi.brisatia.mobile.http.download.DownloadResponseHandler;
import mobi.brisatia.mobile.logging.Log;
import mobi.brisatia.mobile.service.conf.ConfigService;
import mobi.brisatia.mobile.utils.AppUtils;

/**
 * Downloads an app update (an APK) into the download folder, reporting to the listener set for
 * its name, optionally in a progress notification, and optionally opening the installer at the
 * end.
 */
public class UpgradeService {
    private static final String TAG = "UpgradeService";
    private static final String CHANNEL_ID = "upgrade";

    private final Context context;
    private final ConfigService configService;
    private final DownloadHttpClient client = DownloadHttpClient.build("upgrade");
    /**
     * Keyed by the name passed to upgrade; a second listener for the same name replaces the first.
     */
    private final Map<String, OnUpgradeListener> listeners = new HashMap<>();

    public UpgradeService(Context context, ConfigService configService) {
        // The download callbacks use the context after upgrade returns, and the application
        // context outlives any Activity passed in.
        this.context = context.getApplicationContext();
        this.configService = configService;
    }

    public void setOnUpgradeListener(String name, OnUpgradeListener listener) {
        listeners.put(name, listener);
    }

    /**
     * Downloads url to name + ".apk". With showNotification the progress shows in a
     * notification; with autoInstall the installer opens once the file is complete.
     */
    public void upgrade(final String name, String url, final boolean showNotification, final boolean autoInstall) {
        final File apk = new File(configService.getDownloadDir(), name + ".apk");
        // The id comes from the name, so a later download of the same name updates the same
        // notification.
        final int notifyId = name.hashCode();
        final NotificationCompat.Builder notification = showNotification ? notification(name) : null;
        OnUpgradeListener listener = listeners.get(name);
        if (listener != null) {
            listener.upgrade(!showNotification);
        }
        client.send(TAG, url, new DownloadResponseHandler() {
            private long totalSize;

            @Override
            public void onStart(long tag, long totalSize) {
                this.totalSize = totalSize;
            }

            @Override
            public void onProgressUpdate(long tag, int count, int speed) {
                OnUpgradeListener listener = listeners.get(name);
                if (listener != null) {
                    // count serves as the percentage: it is passed as p and drawn against a
                    // maximum of 100 on the notification bar.
                    listener.progress((int) totalSize, count);
                }
                if (notification != null) {
                    updateNotification(notifyId, notification.setProgress(100, count, false));
                }
            }

            @Override
            public void onFinish(long tag) {
                Log.i(TAG, "downloaded " + apk);
                if (notification != null) {
                    // The notification is ongoing and cannot be swiped away, so it must be
                    // cancelled here.
                    cancelNotification(notifyId);
                }
                OnUpgradeListener listener = listeners.get(name);
                if (listener != null) {
                    listener.onFinish(apk.getAbsolutePath());
                }
                if (autoInstall) {
                    install(apk);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                if (notification != null) {
                    cancelNotification(notifyId);
                }
                OnUpgradeListener listener = listeners.get(name);
                if (listener != null) {
                    listener.onFailure(content);
                }
            }
        }, 0, apk.getAbsolutePath());
    }

    private NotificationCompat.Builder notification(String title) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O a notification needs a channel to be shown; creating a channel that
            // already exists leaves it in place.
            manager().createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_LOW));
        }
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setOngoing(true)
                .setProgress(100, 0, false);
    }

    private NotificationManager manager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void updateNotification(int id, NotificationCompat.Builder builder) {
        manager().notify(id, builder.build());
    }

    private void cancelNotification(int id) {
        manager().cancel(id);
    }

    private void install(File apk) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From Android N, passing a file: URI to another app throws, so the APK is shared
                // through a content URI from the FileProvider named package + ".fileprovider",
                // which the manifest must declare.
                Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
                AppUtils.install(context, uri);
            } else {
                AppUtils.install(context, apk.getAbsolutePath());
            }
        } catch (Exception e) {
            // A failure to open the installer is only logged, and the listener has already been
            // told the download finished.
            Log.e(TAG, "install", e);
        }
    }
}
