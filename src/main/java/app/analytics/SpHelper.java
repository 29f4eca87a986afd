/*
 * Wraps one private SharedPreferences file, fetched anew on every call from the context SdkGlobal
 * holds. While that context is null, each getter returns its default and each setter does nothing,
 * so nothing fails before init but early writes are lost. Writes use apply, so they reach memory
 * at once and disk later, and the caller learns nothing about disk failures.
 */
package app.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import app.track.SdkGlobal;

/**
 * The SDK's preferences, on the context given to init. Before init, reads give the defaults and
 * writes are dropped.
 */
public final class SpHelper {

    private static final String NAME = "se_track_sdk";

    private SpHelper() {
    }

    private static SharedPreferences prefs() {
        Context context = SdkGlobal.getInstance().getContext();
        // Returning null instead of throwing lets every accessor test one value for the
        // not-yet-initialised case.
        return context == null ? null : context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        // A missing key gives "", not null, so callers can compare the result without a null
        // check.
        return getStringWithDefault(key, "");
    }

    public static String getStringWithDefault(String key, String defaultValue) {
        SharedPreferences prefs = prefs();
        return prefs == null ? defaultValue : prefs.getString(key, defaultValue);
    }

    public static boolean getBool(String key) {
        return getBoolWithDefault(key, false);
    }

    public static boolean getBoolWithDefault(String key, boolean defaultValue) {
        SharedPreferences prefs = prefs();
        return prefs == null ? defaultValue : prefs.getBoolean(key, defaultValue);
    }

    public static int getInt(String key, int defaultValue) {
        SharedPreferences prefs = prefs();
        return prefs == null ? defaultValue : prefs.getInt(key, defaultValue);
    }

    public static long getLong(String key) {
        SharedPreferences prefs = prefs();
        // A missing key, or a read before init, gives 0.
        return prefs == null ? 0L : prefs.getLong(key, 0L);
    }

    public static void putString(String key, String value) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            // apply queues the disk write, so a read right after sees the new value but a process
            // killed at once may lose it.
            prefs.edit().putString(key, value).apply();
        }
    }

    public static void putBool(String key, boolean value) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putBoolean(key, value).apply();
        }
    }

    public static void putInt(String key, int value) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putInt(key, value).apply();
        }
    }

    public static void putLong(String key, long value) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putLong(key, value).apply();
        }
    }
}
