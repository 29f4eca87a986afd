/*
 * Contract for something that loads a config store and reports it, and later resets, to a
 * listener.
 */
package remoteconfig;

import android.content.Context;

public interface ConfigProvider {
  void fetch(Context context, ConfigStoreListener listener);

  void setSettings(ConfigSettings settings);
}
