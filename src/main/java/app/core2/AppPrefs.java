/*
 * Static wrapper over one PrefStore named "main" that reads and writes app settings under fixed
 * keys. Each getter supplies its own default when the key is absent.
 */
package app.core2;

import android.content.Context;

import app.core.PrefStore;

public class AppPrefs {
    private static final PrefStore prefs = new PrefStore("main");

    /**
     * Null when nothing is stored; RegionHelper treats null and empty the same and falls back to
     * detection.
     */
    public static String getFakeRegion(Context context) {
        return prefs.getString(context, "fake_region", null);
    }

    public static int getChannelId(Context context) {
        return prefs.getInt(context, "channel_id", 0);
    }

    /**
     * Returns whatever PrefStore.putInt reports, unchanged.
     */
    public static boolean setChannelId(Context context, int channelId) {
        return prefs.putInt(context, "channel_id", channelId);
    }



    /**
     * Returns -1 when nothing is stored under this key.
     */
    public static int getUserRandomNumber(Context context) {
        return prefs.getInt(context, "user_random_number", -1);
    }

    public static boolean setUserRandomNumber(Context context, int number) {
        return prefs.putInt(context, "user_random_number", number);
    }

    public static boolean isDebugEnabled(Context context) {
        return prefs.getBoolean(context, "debug_enabled", false);
    }


    /**
     * Returns false for any context without reading the store.
     */
    public static boolean isDisabled(Context context) {
        return false;
    }

    public static int getFreshInstallVersionCode(Context aContext) {
        return prefs.getInt(aContext, "fresh_install_version_code", 0);
    }

    public static boolean setFreshInstallVersionCode(Context aContext, int versionCode) {
        return prefs.putInt(aContext, "fresh_install_version_code", versionCode);
    }

    /**
     * Returns 0 when no install time has been stored.
     */
    public static long getInstallTime(Context aContext) {
        return prefs.getLong(aContext, "install_time", 0L);
    }

    public static boolean setInstallTime(Context aContext, long installTime) {
        return prefs.putLong(aContext, "install_time", installTime);
    }
}
