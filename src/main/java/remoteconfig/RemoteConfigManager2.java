/*
 * Process-wide controller that connects a ConfigProvider to the base controller. When the provider
 * reports a store, it runs setup, tells the caller it is ready and applies event filters; on each
 * later reset it clears caches, sends event keys, reapplies placeholders, tells the caller to
 * refresh and reapplies the filters. Resets that arrive before setup has run are ignored.
 */
package remoteconfig;

import android.content.Context;

import app.tracker.EasyTracker;

import java.util.HashSet;
import java.util.Set;

public class RemoteConfigManager2 extends RemoteConfigController {
    private static volatile RemoteConfigManager2 instance;
    private boolean refreshed = false;

    /**
     * Double-checked locking on a volatile field, so every caller gets the same instance.
     */
    public static RemoteConfigManager2 getInstance() {
        if (instance == null) {
            synchronized (RemoteConfigManager2.class) {
                if (instance == null) {
                    instance = new RemoteConfigManager2();
                }
            }
        }
        return instance;
    }

    /**
     * A whitelist takes precedence: when com_EventWhitelist exists, the blacklist key is not read.
     * When neither exists, the tracker's filters are left as they were.
     */
    private void updateEventFilters() {
        int i;
        JsonStringList arr = getInstance().getStringList("com_EventWhitelist", null);
        if (arr != null) {
            Set<String> whitelist = new HashSet<>();
            int len = arr.length();
            for (i = 0; i < len; i++) {
                whitelist.add(arr.getString(i));
            }
            EasyTracker.getInstance().setEventWhitelist(whitelist);
            return;
        }
        arr = getInstance().getStringList("com_EventBlacklist", null);
        if (arr != null) {
            Set<String> blacklist = new HashSet<>();
            int len2 = arr.length();
            for (i = 0; i < len2; i++) {
                blacklist.add(arr.getString(i));
            }
            EasyTracker.getInstance().setEventBlacklist(blacklist);
        }
    }

    public void initialize(Context context, ConfigProvider configProvider, ConfigSettings configSettings, final InitCallback initCallback) {
        configProvider.setSettings(configSettings);
        configProvider.fetch(context, new ConfigStoreListener() {
            @Override
            public void onStoreReady(ConfigStore configStore) {
                // Setup runs on the shared instance with a new value parser built from
                // configSettings.randomNumber.
                RemoteConfigManager2.getInstance().setup(configStore, new ConfigValueParser(configSettings.randomNumber), configSettings);
                initCallback.onReady();
                RemoteConfigManager2.this.updateEventFilters();
            }

            @Override
            public void onReset() {
                if (RemoteConfigManager2.getInstance().isReady()) {
                    // Caches are cleared before sendEventKeys so the events report values from the
                    // refreshed store.
                    RemoteConfigManager2.getInstance().clearCaches();
                    RemoteConfigManager2.getInstance().sendEventKeys();
                    RemoteConfigManager2.getInstance().applyPlaceholders();
                    initCallback.onRefresh();
                    RemoteConfigManager2.this.updateEventFilters();
                    RemoteConfigManager2.this.refreshed = true;
                }
            }
        });
    }
}
