/*
 * Static shortcuts that fetch the RemoteConfigManager2 singleton on every call and forward the key
 * and fallback value to its matching typed getter.
 */
package app.core2;

import remoteconfig.RemoteConfigManager2;

public class ConfigAccessor {
    public static boolean getBoolean(String key, boolean defaultValue) {
        return RemoteConfigManager2.getInstance().getBoolean(key, defaultValue);
    }

    public static long getLong(String key, long defaultValue) {
        return RemoteConfigManager2.getInstance().getLong(key, defaultValue);
    }

    public static String getString(String key, String defaultValue) {
        return RemoteConfigManager2.getInstance().getString(key, defaultValue);
    }
}
