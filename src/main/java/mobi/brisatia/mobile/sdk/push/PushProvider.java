/*
 * Picks and holds one push-service provider for the device and offers shared helpers for
 * notification permission. initPlatform must run before getInstance, which otherwise throws
 * IllegalStateException. initPlatform maps the device manufacturer to a Platform, tries
 * HuaweiPushProvider on Xiaomi and Huawei devices, falls back to JiguangPushProvider when that
 * provider reports itself not enabled, and uses Jiguang on any other device. Subclasses supply the
 * platform-specific operations through the abstract methods. Each instance holds its own
 * PushMessageCallback, so a callback set before a later initPlatform call is lost together with
 * the replaced instance.
 */
package mobi.brisatia.mobile.sdk.push;

import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import mobi.brisatia.mobile.logging.Log;
import mobi.brisatia.mobile.sdk.push.huawei.HuaweiPushProvider;
import mobi.brisatia.mobile.sdk.push.jpush.JiguangPushProvider;

public abstract class PushProvider {
    private static final String TAG = "PushProvider";
    public static final String KEY_ID = "id";
    public static final String KEY_TITLE = "title";
    public static final String KEY_CONTENT = "content";
    public static final String KEY_EXTRAS = "extras";

    /**
     * Set only by initPlatform; each later call replaces it.
     */
    private static PushProvider instance;
    private PushMessageCallback pushMessageCallback;

    /**
     * Hooks supplied by the app for the token, notification arrival, notification opening and
     * custom messages; setPushMessageCallback stores them on the current instance.
     */
    public abstract static class PushMessageCallback {
        public abstract void receiveToken(String token);
        public abstract void receiveNotification(Context context, Bundle bundle);
        public abstract void openNotification(Context context, Bundle bundle);
        public abstract void receiveCustomMessage(Context context, Bundle bundle);
    }

    public enum Platform {
        JIGUANG("1"),
        HUAWEI("2"),
        XIAOMI("3");
        String value;
        Platform(String value) {
            this.value=value;
        }
        public String getValue() {
            return value;
        }
    }
    /**
     * Protected so that only subclasses construct instances, as initPlatform does.
     */
    protected PushProvider() {
    }

    public static PushProvider getInstance() {
        if (instance == null)
            throw new IllegalStateException("please initPlatform first!");
        return instance;
    }

    /**
     * Worked example: on a device whose manufacturer is "HUAWEI", getOSPlatformType returns HUAWEI
     * and a HuaweiPushProvider is made. That provider is kept only if isEnable on the application
     * context returns true; otherwise a JiguangPushProvider replaces it. The log line names the
     * platform of whichever provider is finally kept.
     */
    public static void initPlatform(Context context) {
        Platform platform = getOSPlatformType();
        Log.i(TAG, "device MANUFACTURER=" + Build.MANUFACTURER);
        switch (platform) {
            case XIAOMI:
            case HUAWEI:
                instance = new HuaweiPushProvider();
                if (!instance.isEnable(context.getApplicationContext())) {
                    instance = new JiguangPushProvider();
                }
                break;
            default:
                instance = new JiguangPushProvider();
                break;
        }
        Log.d(TAG, "init platform=" + instance.getPlatform().name());
    }

    /**
     * Matches a substring of Build.MANUFACTURER without regard to case, testing xiaomi before
     * huawei; any other maker, for example "samsung", stays JIGUANG.
     */
    private static Platform getOSPlatformType() {
        Platform platform = Platform.JIGUANG;
        if (Build.MANUFACTURER.toLowerCase().contains("xiaomi")) {
            platform = Platform.XIAOMI;
        } else if (Build.MANUFACTURER.toLowerCase().contains("huawei")) {
            platform = Platform.HUAWEI;
        }
        return platform;
    }

    public abstract Platform getPlatform();

    public abstract void init(Context context);

    public abstract void setDebug(Context context, boolean debug);

    public abstract void setPushId(String pushId);

    public abstract String getPushId(Context context);

    public abstract void setNotificationStyle(Context context, int layoutId, int iconId, int channelId, int notificationId);

    public abstract void setAcceptTime(Context context, int startHour, int startMinute, int endHour, int endMinute);

    public abstract void pausePush(Context context);

    public abstract void resumePush(Context context);

    public abstract void setAlias(Context context, String alias);

    public abstract List<String> getAllAlias(Context context);

    public abstract void unsetAlias(Context context, String alias);

    public abstract boolean isEnable(Context context);

    public abstract void reportNotificationOpened(Context context, String msgId);

    private static final String CHECK_OP_NO_THROW = "checkOpNoThrow";
    private static final String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";

    /**
     * Queries AppOpsManager through reflection, calling checkOpNoThrow with the
     * OP_POST_NOTIFICATION op code, this app's uid and its package name. It returns true only when
     * the result equals MODE_ALLOWED. Each caught reflection failure is logged and yields false.
     */
    @SuppressLint("NewApi")
    public boolean checkNotificationEnabled(Context context) {
        try {
            AppOpsManager appOps = (AppOpsManager) context
                    .getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;
            Class appOpsClass;
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW,
                    Integer.TYPE, Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClass
                    .getDeclaredField(OP_POST_NOTIFICATION);

            // The field is static, so the argument passed to get is ignored and the op code is
            // read from the class itself.
            int value = (int) opPostNotificationValue.get(Integer.class);

            return ((int) checkOpNoThrowMethod.invoke(appOps, value,
                    uid, pkg) == AppOpsManager.MODE_ALLOWED);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "ClassNotFoundException", e);
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "NoSuchMethodException", e);
        } catch (NoSuchFieldException e) {
            Log.e(TAG, "NoSuchFieldException", e);
        } catch (InvocationTargetException e) {
            Log.e(TAG, "InvocationTargetException", e);
        } catch (IllegalAccessException e) {
            Log.e(TAG, "IllegalAccessException", e);
        } catch (NoClassDefFoundError e) {
            Log.e(TAG, "NoClassDefFoundError", e);
        }
        return false;
    }


    /**
     * Opens the notification settings for this app, chosen by API level: from 26 up the package
     * goes in EXTRA_APP_PACKAGE, from 21 to 25 in the "app_package" and "app_uid" extras, and on
     * 19 the app details page opens. API 20, anything below 19 and a null context do nothing. A
     * missing settings activity is logged and not rethrown.
     */
    public void requestPermission(Context context, int requestCode) {
        try {
            if (null != context) {
                Intent intent = new Intent();
                if (Build.VERSION.SDK_INT >= 26) {
                    intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
                } else if (Build.VERSION.SDK_INT >= 21) {
                    intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    intent.putExtra("app_package", context.getPackageName());
                    intent.putExtra("app_uid", context.getApplicationInfo().uid);
                } else if (Build.VERSION.SDK_INT == 19) {
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setData(Uri.parse("package:" + context.getPackageName()));
                } else {
                    return;
                }
                context.startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "requestPermission", e);
        }

    }

    /**
     * This is null until setPushMessageCallback is called on this same instance.
     */
    public PushMessageCallback getPushMessageCallback() {
        return pushMessageCallback;
    }

    public void setPushMessageCallback(PushMessageCallback pushMessageCallback) {
        this.pushMessageCallback = pushMessageCallback;
    }
}
