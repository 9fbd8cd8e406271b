package mobi.brisatia.mobile;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import mobi.brisatia.mobile.logging.Log;

/**
 * The app's key-value store. put/get keep a value for this run only, in memory; the save* methods
 * write it to SharedPreferences so it outlives the process. The typed getters read the in-memory
 * value first and fall back to the saved one.
 */
public class Session {
    private static final String TAG = "Session";
    private static final String PREFS_NAME = "session";

    private final SharedPreferences prefs;
    private final Map<String, Object> values = new HashMap<>();

    public Session(Context context) {
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    // ---- values of this run ----

    public synchronized void put(String key, Object value) {
        values.put(key, value);
    }

    public synchronized Object get(String key) {
        return values.get(key);
    }

    public synchronized boolean containsKey(String key) {
        return values.containsKey(key);
    }

    /** Drops the key from both the values of this run and the saved ones. */
    public synchronized void remove(String key) {
        values.remove(key);
        prefs.edit().remove(key).apply();
    }

    /** Forgets the values of this run; the saved ones stay. Called when the app exits. */
    public synchronized void refresh() {
        values.clear();
    }

    // ---- typed reads: this run's value first, then the saved one ----

    public synchronized String getString(String key, String defValue) {
        Object value = values.get(key);
        if (value instanceof String) {
            return (String) value;
        }
        return prefs.getString(key, defValue);
    }

    public synchronized int getInt(String key, int defValue) {
        Object value = values.get(key);
        if (value instanceof Integer) {
            return (Integer) value;
        }
        return prefs.getInt(key, defValue);
    }

    public synchronized boolean getBoolean(String key, boolean defValue) {
        Object value = values.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return prefs.getBoolean(key, defValue);
    }

    public synchronized Set<String> getStringSet(String key, Set<String> defValue) {
        Object value = values.get(key);
        if (value instanceof Set) {
            return new HashSet<>((Set<String>) value);
        }
        Set<String> set = prefs.getStringSet(key, null);
        // The set SharedPreferences returns must not be changed, so callers get a copy.
        return set == null ? defValue : new HashSet<>(set);
    }

    /** Reads an object written by saveSerializable, or null. */
    public synchronized Object getSerializable(String key) {
        String text = prefs.getString(key, null);
        if (text == null) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)))) {
            return in.readObject();
        } catch (Exception e) {
            Log.e(TAG, "getSerializable " + key, e);
            return null;
        }
    }

    // ---- saved values ----

    public synchronized void saveString(String key, String value) {
        values.remove(key);
        prefs.edit().putString(key, value).apply();
    }

    public synchronized void saveInt(String key, int value) {
        values.remove(key);
        prefs.edit().putInt(key, value).apply();
    }

    public synchronized void saveBoolean(String key, boolean value) {
        values.remove(key);
        prefs.edit().putBoolean(key, value).apply();
    }

    public synchronized void saveStringSet(String key, Set<String> value) {
        values.remove(key);
        prefs.edit().putStringSet(key, value).apply();
    }

    public synchronized void saveSerializable(String key, Serializable value) {
        values.remove(key);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            out.close();
            prefs.edit().putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).apply();
        } catch (Exception e) {
            Log.e(TAG, "saveSerializable " + key, e);
        }
    }
}
