/*
 * Implements PushProvider with local storage only. init reads the registration id from this app's
 * preferences, or creates and saves a random one. It then keeps that id in memory and hands it to
 * the push callback as the token. Because setPushMessageCallback also delivers the id, the
 * callback gets it whether it is set before or after init. Aliases, the accept time, the
 * notification style and the paused flag are written to the same preferences file.
 */
package mobi.brisatia.mobile.sdk.push.jpush;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import mobi.brisatia.mobile.logging.Log;
import mobi.brisatia.mobile.sdk.push.PushProvider;

/**
 * Stands in for the JPush (Jiguang) SDK, which no registry serves: a local push service. init
 * makes and keeps a registration id and hands it to the callback as the token; aliases, the
 * accept time, the notification style and the paused state are kept in this app's preferences.
 * Nothing is received from a server.
 */
public class JiguangPushProvider extends PushProvider {
    private static final String TAG = "JiguangPushProvider";
    /**
     * This preferences file is kept apart from the app's other preferences.
     */
    private static final String PREFS = "jpush_local";
    private static final String KEY_REGISTRATION_ID = "registration_id";
    private static final String KEY_ALIASES = "aliases";
    private static final String KEY_STOPPED = "stopped";
    private static final String KEY_ACCEPT_TIME = "accept_time";
    private static final String KEY_STYLE = "notification_style";

    /**
     * A cached registration id. It is null until init, setPushId or getPushId fills it.
     */
    private String pushId;

    /**
     * Going through the application context gives the same file whatever context is passed in.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @Override
    public Platform getPlatform() {
        return Platform.JIGUANG;
    }

    @Override
    public void init(Context context) {
        SharedPreferences prefs = prefs(context);
        String id = prefs.getString(KEY_REGISTRATION_ID, null);
        if (id == null) {
            // A random UUID string is 36 characters. Dropping its four hyphens leaves 32 hex
            // characters.
            id = UUID.randomUUID().toString().replace("-", "");
            // apply writes in the background, while the id is used in memory right away.
            prefs.edit().putString(KEY_REGISTRATION_ID, id).apply();
        }
        pushId = id;
        Log.d(TAG, "init registrationId=" + id);
        // This delivers the id only if a callback is already set. Otherwise setPushMessageCallback
        // delivers it later.
        if (getPushMessageCallback() != null) {
            getPushMessageCallback().receiveToken(id);
        }
    }

    /** The SDK's registration arrives after init returns: a callback set later still gets the id. */
    @Override
    public void setPushMessageCallback(PushMessageCallback callback) {
        super.setPushMessageCallback(callback);
        if (callback != null && pushId != null) {
            callback.receiveToken(pushId);
        }
    }

    @Override
    public void setDebug(Context context, boolean debug) {
        Log.d(TAG, "setDebug " + debug);
    }

    @Override
    public void setPushId(String pushId) {
        // This is held in memory only and not saved. getPushId returns it until it is replaced.
        this.pushId = pushId;
    }

    @Override
    public String getPushId(Context context) {
        if (pushId == null) {
            // Falls back to the saved id, which is still null if init has never run.
            pushId = prefs(context).getString(KEY_REGISTRATION_ID, null);
        }
        return pushId;
    }

    @Override
    public void setNotificationStyle(Context context, int layoutId, int iconId, int channelId, int notificationId) {
        // Saved as one comma-joined string. Layout 1, icon 2, channel 3 and notification 4 give
        // "1,2,3,4".
        prefs(context).edit().putString(KEY_STYLE, layoutId + "," + iconId + "," + channelId + "," + notificationId).apply();
    }

    @Override
    public void setAcceptTime(Context context, int startHour, int startMinute, int endHour, int endMinute) {
        // Minutes are not zero-padded: 8:00 to 22:30 is saved as "8:0-22:30".
        prefs(context).edit().putString(KEY_ACCEPT_TIME, startHour + ":" + startMinute + "-" + endHour + ":" + endMinute).apply();
    }

    @Override
    public void pausePush(Context context) {
        // Only the saved flag changes; this class never reads it.
        prefs(context).edit().putBoolean(KEY_STOPPED, true).apply();
    }

    @Override
    public void resumePush(Context context) {
        prefs(context).edit().putBoolean(KEY_STOPPED, false).apply();
    }

    @Override
    public void setAlias(Context context, String alias) {
        // The set from getStringSet is copied before it is changed, because the platform forbids
        // changing the instance it returns. Adding an alias that is already there leaves the set
        // as it was.
        Set<String> aliases = new HashSet<>(prefs(context).getStringSet(KEY_ALIASES, new HashSet<String>()));
        aliases.add(alias);
        prefs(context).edit().putStringSet(KEY_ALIASES, aliases).apply();
    }

    @Override
    public List<String> getAllAlias(Context context) {
        // The list order follows the hash set, so it is not defined.
        return new ArrayList<>(prefs(context).getStringSet(KEY_ALIASES, new HashSet<String>()));
    }

    @Override
    public void unsetAlias(Context context, String alias) {
        Set<String> aliases = new HashSet<>(prefs(context).getStringSet(KEY_ALIASES, new HashSet<String>()));
        // Removing an alias that is not there still writes back the unchanged set.
        aliases.remove(alias);
        prefs(context).edit().putStringSet(KEY_ALIASES, aliases).apply();
    }

    /** The local service is always there; it is the fallback of every device. */
    @Override
    public boolean isEnable(Context context) {
        return true;
    }

    @Override
    public void reportNotificationOpened(Context context, String msgId) {
        // Only logged; nothing is reported anywhere.
        Log.d(TAG, "notification opened " + msgId);
    }
}
