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
        if (DataCheckUtils.isNotNull(context) && DataCheckUtils.isEmpty(SpHelper.getStringWithDefault("android_id", ""))) {
            SpHelper.putString2("android_id", OsUtil.getAndroidId(context));
        }
        if (DataCheckUtils.isEmpty(SpHelper.getStringWithDefault("ua", ""))) {
            SpHelper.putString2("ua", OsUtil.getUserAgent());
        }
        if (DataCheckUtils.isEmpty(SpHelper.getStringWithDefault("manufacturer", ""))) {
            SpHelper.putString2("manufacturer", OsUtil.getManufacturer());
        }
        if (DataCheckUtils.isEmpty(SpHelper.getStringWithDefault("os_version", ""))) {
            SpHelper.putString2("os_version", OsUtil.getOsVersion());
        }
        if (DataCheckUtils.isEmpty(SpHelper.getStringWithDefault("device_modle", ""))) {
            SpHelper.putString2("device_modle", OsUtil.getDeviceName());
        }
    }

}
