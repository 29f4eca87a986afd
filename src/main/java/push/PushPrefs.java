/*
 * Static accessors over one PrefStore named push_profile. It holds the last subscribed topic for
 * each category, the day of the last tracking event, a Firebase token, a uid and a register-info
 * time. The topic keys match the category keys PushManager uses in its maps. Topic strings default
 * to empty, the token and uid to null, and times to 0.
 */
package push;

import app.core.PrefStore;

import android.content.Context;

public final class PushPrefs {

    private static final PrefStore prefs = new PrefStore("push_profile");

    public static String getLanguageTopic(Context context) {
        // The empty default tells PushManager there is no old topic to unsubscribe.
        return prefs.getString(context, "dc_language", "");
    }

    public static String getLicenseTopic(Context context) {
        return prefs.getString(context, "dc_license", "");
    }

    public static String getLocaleTopic(Context context) {
        return prefs.getString(context, "dc_locale", "");
    }

    public static String getRegionTopic(Context context) {
        return prefs.getString(context, "dc_region", "");
    }

    public static String getTimezoneTopic(Context context) {
        return prefs.getString(context, "dc_timezone", "");
    }

    /**
     * Holds the day-truncated time saved by PushManager; 0 means no tracking event has been sent.
     */
    public static long getLastSendTrackEventTime(Context context) {
        return prefs.getLong(context, "last_send_track_event_time", 0L);
    }

    /**
     * Defaults to null rather than empty, so an unset token can be told apart from a stored one.
     */
    public static String getFirebaseToken(Context context) {
        return prefs.getString(context, "firebase_token", null);
    }

    public static String getUid(Context context) {
        return prefs.getString(context, "uid", null);
    }

    public static long getUpdatedRegisterUserInfoTime(Context context) {
        return prefs.getLong(context, "updated_register_user_info_time", 0L);
    }

    public static void setLanguageTopic(Context context, String value) {
        prefs.putString(context, "dc_language", value);
    }

    public static void setLicenseTopic(Context context, String value) {
        prefs.putString(context, "dc_license", value);
    }

    public static void setLocaleTopic(Context context, String value) {
        prefs.putString(context, "dc_locale", value);
    }

    public static void setRegionTopic(Context context, String value) {
        prefs.putString(context, "dc_region", value);
    }

    public static void setTimezoneTopic(Context context, String value) {
        prefs.putString(context, "dc_timezone", value);
    }

    /**
     * The time, token and uid setters pass on the boolean PrefStore returns; the topic setters
     * drop it.
     */
    public static boolean setLastSendTrackEventTime(Context context, long value) {
        return prefs.putLong(context, "last_send_track_event_time", value);
    }

    public static boolean setFirebaseToken(Context context, String token) {
        return prefs.putString(context, "firebase_token", token);
    }

    public static boolean setUid(Context context, String uid) {
        return prefs.putString(context, "uid", uid);
    }

    public static boolean setUpdatedRegisterUserInfoTime(Context context, long value) {
        return prefs.putLong(context, "updated_register_user_info_time", value);
    }

}
