/*
 * Fills the cached device fields in preferences once: each key is written only while it is empty,
 * so the first non-empty value stays for later launches. Only android_id needs the context and is
 * skipped when it is null; the other fields are still filled.
 */
package app.analytics;

import android.content.Context;

import app.util.DataCheckUtils;

/**
 * Initialize and cache device information (android_id, ua, manufacturer, os_version, device_modle)
 */
public class DeviceInfoCacheInitializer {

    /**
     * Initialize device information cache
     */
    public static void initDeviceInfoCache(Context context) {
        // If the lookup returns an empty string, the key stays empty and is retried on the next
        // call.
        if (DataCheckUtils.isNotNull(context) && DataCheckUtils.isEmpty(SpHelper.getStringWithDefault("android_id", ""))) {
            SpHelper.putString("android_id", OsUtil.getAndroidId(context));
        }
        if (DataCheckUtils.isEmpty(SpHelper.getStringWithDefault("ua", ""))) {
            SpHelper.putString("ua", OsUtil.getUserAgent());
        }
        if (DataCheckUtils.isEmpty(SpHelper.getStringWithDefault("manufacturer", ""))) {
            SpHelper.putString("manufacturer", OsUtil.getManufacturer());
        }
        if (DataCheckUtils.isEmpty(SpHelper.getStringWithDefault("os_version", ""))) {
            SpHelper.putString("os_version", OsUtil.getOsVersion());
        }
        if (DataCheckUtils.isEmpty(SpHelper.getStringWithDefault("device_modle", ""))) {
            SpHelper.putString("device_modle", OsUtil.getDeviceName());
        }
    }

}
