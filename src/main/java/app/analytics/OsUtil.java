/*
 * Collects device, app and locale facts for event payloads through static getters that read system
 * state on each call and keep nothing between calls, except getDistinctIdInfo. That method picks a
 * distinct id from the install state's advertising id, the "android_id" preference or the install
 * uuid. It then copies its choice into the "distinct_id" preference through SpHelper, so the write
 * only lands once SpHelper has a context. Screen size, tablet check, version info and android id
 * are read from DeviceUtils.
 */
package app.analytics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import app.track.SdkGlobal;
import app.util.DataCheckUtils;
import app.util2.DeviceUtils;

/**
 * Device and app facts for event payloads.
 */
public final class OsUtil {

    /** _distinct_id_type of each source of the distinct id. */
    private static final int DISTINCT_ID_ADID = 1;
    private static final int DISTINCT_ID_ANDROID_ID = 2;
    private static final int DISTINCT_ID_UUID = 3;

    private OsUtil() {
    }

    /**
     * A new random UUID on every call, as a 36-character string with dashes; nothing is stored, so
     * two calls never return the same value.
     */
    public static String generateUuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * The device's distinct id: the advertising id when collected, else the android id, else the
     * SDK's install uuid. Kept in pref "distinct_id". A HashMap of "distinctId" (String) and
     * "distinctIdType" (Integer).
     */
    public static Map<String, Object> getDistinctIdInfo() {
        String distinctId = SdkGlobal.getInstance().getInstallState().getAdid();
        int type = DISTINCT_ID_ADID;
        // An advertising id made only of '0' and '-' characters counts as absent. For example,
        // "0000-00" becomes "" after both replaces, so the android id is tried next.
        if (DataCheckUtils.isEmpty(distinctId) || distinctId.replace("0", "").replace("-", "").isEmpty()) {
            distinctId = SpHelper.getString("android_id");
            type = DISTINCT_ID_ANDROID_ID;
        }
        if (DataCheckUtils.isEmpty(distinctId)) {
            distinctId = SdkGlobal.getInstance().getInstallState().getUuid();
            type = DISTINCT_ID_UUID;
        }
        // The preference is written only when the value changed, which avoids a write on every
        // call for the same id.
        if (!distinctId.equals(SpHelper.getString("distinct_id"))) {
            SpHelper.putString("distinct_id", distinctId);
        }
        HashMap<String, Object> info = new HashMap<>();
        info.put("distinctId", distinctId);
        info.put("distinctIdType", type);
        return info;
    }

    /**
     * Milliseconds since boot (_upt).
     */
    public static long getBootTime() {
        return SystemClock.elapsedRealtime();
    }

    /**
     * Language tag of the default locale, e.g. "en-US".
     */
    public static String getLanguage() {
        return Locale.getDefault().toLanguageTag();
    }

    /**
     * Offset of the default time zone from UTC, e.g. "+08:00".
     */
    public static String getTimeZoneOffsetString() {
        // getOffset counts daylight saving at the current moment, and the division truncates to
        // whole minutes.
        int minutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        // The sign is taken before Math.abs, so both parts stay positive. For example, -210
        // minutes gives "-03:30" and 345 minutes gives "+05:45".
        return String.format(Locale.US, "%c%02d:%02d", minutes < 0 ? '-' : '+', Math.abs(minutes) / 60, Math.abs(minutes) % 60);
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int getScreenHeight(Context context) {
        return DeviceUtils.getScreenSize(context).y;
    }

    public static int getScreenWidth(Context context) {
        return DeviceUtils.getScreenSize(context).x;
    }

    public static boolean isTablet(Context context) {
        return DeviceUtils.isTablet(context);
    }

    public static String getVersionName(Context context) {
        DeviceUtils.VersionInfo info = DeviceUtils.getPackageVersionInfo(context, context.getPackageName());
        // A missing package info and a null version name both give "", so callers never receive
        // null.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static long getVersionCode(Context context) {
        DeviceUtils.VersionInfo info = DeviceUtils.getPackageVersionInfo(context, context.getPackageName());
        return info == null ? 0 : info.versionCode;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        // String.valueOf turns the label CharSequence into plain text.
        return String.valueOf(context.getPackageManager().getApplicationLabel(info));
    }

    /**
     * A manifest meta-data value of the application, or "" when absent.
     */
    public static String getMetaDataString(Context context, String name) {
        try {
            // Without GET_META_DATA the returned ApplicationInfo has no metaData bundle, so every
            // lookup would give "".
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object value = metaData == null ? null : metaData.get(name);
            // Non-string values such as integers or booleans come back as their text, for example
            // 3 becomes "3".
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The device model.
     */
    public static String getDeviceName() {
        return Build.MODEL;
    }

    public static String getAndroidId(Context context) {
        return DeviceUtils.getAndroidId(context);
    }

    /**
     * The system's HTTP user agent ("" when the system property is not set).
     */
    public static String getUserAgent() {
        return System.getProperty("http.agent", "");
    }
}
