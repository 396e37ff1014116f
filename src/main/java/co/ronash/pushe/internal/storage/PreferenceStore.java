/*
 * Wraps one private SharedPreferences file as a process-wide singleton with typed getters and
 * setters, plus helpers that store a Pack as its JSON string. Every setter commits with apply, so
 * the new value is readable at once while the disk write happens in the background.
 */
package co.ronash.pushe.internal.storage;

import android.content.Context;
import android.content.SharedPreferences;

import co.ronash.pushe.notification.JsonException;
import co.ronash.pushe.notification.Pack;

public class PreferenceStore {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile PreferenceStore instance = null;
    public SharedPreferences prefs;

    private PreferenceStore(Context context) {
        this.prefs = context.getSharedPreferences("co.ronash.pushe.keystore", Context.MODE_PRIVATE);
    }

    /**
     * The first caller's Context creates the instance, and the contexts passed on later calls are
     * ignored.
     */
    public static PreferenceStore getInstance(Context context) {
        if (instance == null) {
            synchronized (PreferenceStore.class) {
                if (instance == null) {
                    instance = new PreferenceStore(context);
                }
            }
        }
        return instance;

    }

    public final void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public final int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    /**
     * Only the long accessors are synchronized on the instance; the others go straight to
     * SharedPreferences.
     */
    public synchronized final void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public synchronized final long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public final void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public final String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public final void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public final boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public final void remove(String key) {
        prefs.edit().remove(key).apply();
    }

    public final void putJson(String key, Pack pack) {
        prefs.edit().putString(key, pack.toJson().toString()).apply();
    }

    /**
     * Returns null both when the key is absent and when the stored string does not parse as a
     * Pack, so callers cannot tell the two apart.
     */
    public final Pack getJson(String key) {
        String packString = getString(key, null);
        if (packString != null) {
            try {
                return Pack.fromJson(packString);
            } catch (JsonException e) {
                return null;
            }
        }
        return null;
    }
}
