/*
 * Static lookups about the device, the network and the running app, each read from Android system
 * services or Build on every call, with nothing cached. The network methods share
 * getActiveNetworkInfo, and getNetworkClassName maps the code from getNetworkClass to a label. The
 * package lookups share getPackageInfo, which turns a missing package into null so callers return
 * defaults. The process checks compare process names against a package name.
 */
package mobi.brisatia.mobile.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.List;

import mobi.brisatia.mobile.logging.Log;

/**
 * Facts about the device, the network and the installed app.
 */
public final class DeviceInfo {
    private static final String TAG = "DeviceInfo";

    /** Network classes returned by getNetworkClass. */
    public static final int NETWORK_NONE = -1;
    public static final int NETWORK_UNKNOWN = 0;
    public static final int NETWORK_2G = 1;
    public static final int NETWORK_3G = 2;
    public static final int NETWORK_4G = 3;
    /**
     * Wi-Fi lies outside the 1 to 3 range of cellular generations, so a comparison such as class
     * >= NETWORK_3G never counts Wi-Fi.
     */
    public static final int NETWORK_WIFI = -101;

    private DeviceInfo() {
    }

    public static String getOS() {
        return "android";
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getCPUABI() {
        // The first entry is the ABI the device prefers; an empty string stands for none listed.
        return Build.SUPPORTED_ABIS != null && Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    public static String getDeviceId(Context context) {
        // Returned as the settings provider gives it, with no fallback when it is absent.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static float getDensity(Context context) {
        return getDisplayMetrics(context).density;
    }

    /** The versionName of the app, or "" when it cannot be read. */
    public static String getAppVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        // A PackageInfo with no versionName also yields "", so callers never see null.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /** The versionCode of the app, or 0 when it cannot be read. */
    public static int getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 asks only for the basic fields, which include both version values.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getPackageInfo", e);
            return null;
        }
    }

    /** A meta-data value of the application in the manifest, or null. */
    public static Object getAppMetaData(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // The Bundle keeps the value's manifest type, so a number comes back as an Integer or
            // Float, not as text. metaData is null when the application declares none.
            return metaData == null ? null : metaData.get(name);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getAppMetaData " + name, e);
            return null;
        }
    }

    /** A meta-data value of the application as text, or null. */
    public static String getAppStringMetaData(Context context, String name) {
        Object value = getAppMetaData(context, name);
        // String.valueOf turns any type into text: an Integer 5 becomes "5" and a Boolean true
        // becomes "true".
        return value == null ? null : String.valueOf(value);
    }

    public static boolean isConnection(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // Only a connected network counts, so a network that is still connecting gives false.
        return info != null && info.isConnected();
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated like no active network.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /** -101 WIFI, 3 4G, 2 3G, 1 2G, 0 unknown, -1 no connection. */
    public static int getNetworkClass(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // A network that exists but is not connected counts as none, the same as no network at
        // all.
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NETWORK_WIFI;
        }
        // Types that are neither Wi-Fi nor mobile, such as Ethernet, return 0.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NETWORK_UNKNOWN;
        }
        // The subtype picks the generation. An LTE subtype returns 3, which getNetworkClassName
        // shows as "4G", while any subtype not listed here returns 0.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NETWORK_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return NETWORK_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NETWORK_4G;
            default:
                return NETWORK_UNKNOWN;
        }
    }

    public static String getNetworkClassName(Context context) {
        switch (getNetworkClass(context)) {
            case NETWORK_WIFI:
                return "WIFI";
            case NETWORK_4G:
                return "4G";
            case NETWORK_3G:
                return "3G";
            case NETWORK_2G:
                return "2G";
            case NETWORK_NONE:
                return "NONE";
            default:
                return "UNKNOWN";
        }
    }

    /** The signal of the connected Wi-Fi in dBm. */
    public static int getWifiRssi(Context context) {
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The Wi-Fi manager is taken from the application context, since other contexts can leak
        // it on older Android versions. The result is -200 when the service or its connection info
        // is missing.
        return manager == null || manager.getConnectionInfo() == null ? -200 : manager.getConnectionInfo().getRssi();
    }

    /** True when this process is the app's main process (named as the package). */
    public static boolean isAppProcess(Context context) {
        String name = getProcessName(context);
        // Without a known name this is taken to be the main process.
        return name == null || name.equals(context.getPackageName());
    }

    private static String getProcessName(Context context) {
        // Application.getProcessName exists from API 28 and needs no process list. Before that, or
        // when it gives null, the running-process list is searched for this pid.
        if (Build.VERSION.SDK_INT >= 28) {
            String name = Application.getProcessName();
            if (name != null) {
                return name;
            }
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == pid) {
                    return process.processName;
                }
            }
        }
        // null when the process list is unavailable or holds no entry for this pid.
        return null;
    }

    /** True when the process of that package is in the foreground. */
    public static boolean isForegroundApplication(String packageName, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only the first process with exactly that name counts, so a package's other
            // processes, named with a colon suffix, never match.
            if (process.processName.equals(packageName)) {
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        // No matching process, for example when the app is not running, gives false.
        return false;
    }
}
