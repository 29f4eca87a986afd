/*
 * Wraps one SharedPreferences file named at construction, fetched from the passed context on each
 * call, so one store object can serve any context. Every write goes through commit, which writes
 * to disk on the calling thread. Calls on the main thread therefore wait for the disk, and callers
 * that ignore the returned boolean lose the failure signal.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One named SharedPreferences file. Writers commit at once and return the commit result; the
 * put* and set* writers are the same operation under two names.
 */
public class PrefStore {

    private final String name;

    public PrefStore(String name) {
        this.name = name;
    }

    private SharedPreferences prefs(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public int getInt(Context context, String key, int defaultValue) {
        return prefs(context).getInt(key, defaultValue);
    }

    public long getLong(Context context, String key, long defaultValue) {
        return prefs(context).getLong(key, defaultValue);
    }

    public boolean getBoolean(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    /**
     * A null value removes the key.
     */
    public boolean putString(Context context, String key, String value) {
        // The removal path lets callers clear a key with the same setter; reading it back then
        // returns the caller's default.
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
        // commit runs synchronously, unlike apply, so the result reflects the disk write.
        return editor.commit();
    }

    public boolean setString(Context context, String key, String value) {
        return putString(context, key, value);
    }

    public boolean putInt(Context context, String key, int value) {
        return prefs(context).edit().putInt(key, value).commit();
    }

    public boolean setInt(Context context, String key, int value) {
        return putInt(context, key, value);
    }

    public boolean putLong(Context context, String key, long value) {
        return prefs(context).edit().putLong(key, value).commit();
    }

    public boolean setLong(Context context, String key, long value) {
        return putLong(context, key, value);
    }

    public boolean putBoolean(Context context, String key, boolean value) {
        return prefs(context).edit().putBoolean(key, value).commit();
    }
}
