/*
 * Turns incoming RongCloud push notifications into the app's own local notifications. When a push
 * arrives, onNotificationMessageArrived posts a notification through sendNotification, and tapping
 * that notification opens the chat activity. After that it tells IMClient that a customer message
 * came in. Both callbacks return true, and the click callback does nothing else.
 */
package mobi.brisatia.mobile.sdk.im;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

import java.util.Random;

@NBSInstrumented
public class IMPushMessageReceiver extends PushMessageReceiver {
    private static final String TAG = "IMPushMessageReceiver";


    @Override
    public boolean onNotificationMessageArrived(Context context, PushNotificationMessage pushNotificationMessage) {
        Log.d(TAG, "onReceivePushMessage " + pushNotificationMessage.getSenderName() + "," + pushNotificationMessage.getPushContent());
        // Shown as our own notification (quiet, as its channel), which opens the chat.
        sendNotification(context, pushNotificationMessage.getSenderName(), pushNotificationMessage.getPushContent(), false);
        // This runs only after the notification has been posted, so the notification is already
        // shown whatever IMClient then does.
        IMClient.getInstance().receiveCustomerMessage();
        return true;
    }

    @Override
    public boolean onNotificationMessageClicked(Context context, PushNotificationMessage pushNotificationMessage) {
        return true;
    }

    protected void sendNotification(Context context, String title, String content, boolean isVibrate) {
        mobi.brisatia.mobile.logging.Log.d(TAG, "sendNotification title=" + title + ",content=" + content);
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Random random = new Random();
        // The random ID is between 0 and 9999 and serves as both the notification ID and the
        // PendingIntent request code, so notifications with different IDs get separate
        // PendingIntents; FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with the same code
        // before it makes a new one.
        int notificationID = random.nextInt(10000);
        Bundle bundle = new Bundle();
        // 自定义跳转
        Intent intent = new Intent(context, IMClient.getInstance().getChatActivityClass());
        // The target activity receives the fragment class name under "class" and an empty Bundle
        // under "args"; NEW_TASK lets the activity start from this non-activity context.
        intent.putExtra("class", IMClient.getInstance().getFragmentClass().getName());
        intent.putExtra("args", bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(context,
                notificationID, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        //Android8.0以上通知渠道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channel "103" is created on every call, but Android keeps the importance of an
            // existing channel, so only the first creation sets IMPORTANCE_LOW with lights and
            // vibration off.
            NotificationChannel chan1 = new NotificationChannel("103", "channel_3", NotificationManager.IMPORTANCE_LOW);
            chan1.setDescription("channel_3");
            chan1.enableLights(false);
            chan1.enableVibration(false);
            notificationManager.createNotificationChannel(chan1);
        }

        // This channel ID must match the one created above; below API 26 the ID is ignored and
        // PRIORITY_MAX decides how prominent the notification is.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "103");
        builder.setContentTitle(title)
                .setContentIntent(contentIntent)
                .setWhen(System.currentTimeMillis())
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setAutoCancel(true)
                .setOngoing(false)
                .setSmallIcon(IMClient.getStatusBarSmallIcon(context, Build.VERSION.SDK_INT >= 21 ? com.lorneza.app.R.mipmap.ic_statusbar_icon_21 : com.lorneza.app.R.mipmap.ic_statusbar_icon))
                .setLargeIcon(NBSBitmapFactoryInstrumentation.decodeResource(context.getResources(), com.lorneza.app.R.mipmap.ic_statusbar_icon));
        // The flag adds only the default sound; the arrival callback passes false.
        if (isVibrate) {
            builder.setDefaults(Notification.DEFAULT_SOUND);
        }
        builder.setContentText(content);
        builder.setTicker(content);
        notificationManager.notify(notificationID, builder.build());
    }
}
