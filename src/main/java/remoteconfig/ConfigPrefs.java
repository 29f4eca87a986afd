/*
 * Static accessors over one preference store named app_remote_config, holding the first-init time,
 * the install source and referrer, and the flag that switches key lookups to their test_ variants.
 * Keys that were never written read as 0, "unknown" and false.
 */
package remoteconfig;

import android.content.Context;

import app.core.PrefStore;

public class ConfigPrefs {
  private static final PrefStore prefs = new PrefStore("app_remote_config");

  public static long getFirstInitTime(Context context) {
    return prefs.getLong(context, "first_init_time", 0L);
  }

  public static String getInstallSource(Context context) {
    return prefs.getString(context, "install_source", "unknown");
  }

  public static boolean isTestEnabled(Context context) {
    return prefs.getBoolean(context, "test_enabled", false);
  }

  public static void setFirstInitTime(Context context, long time) {
    prefs.setLong(context, "first_init_time", time);
  }

  public static void setInstallReferrer(Context context, String referrer) {
    prefs.setString(context, "install_referrer", referrer);
  }

  public static void setInstallSource(Context context, String source) {
    prefs.setString(context, "install_source", source);
  }
}
