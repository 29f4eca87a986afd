/*
 * Adapts the static Firebase Remote Config helper to ConfigProvider: fetch starts the helper with
 * the defaults resource and turns its ready and refresh callbacks into store-ready and reset
 * events for the listener.
 */
package remoteconfig;

import android.content.Context;

import app.core.TagLogger;

public class FirebaseConfigProvider implements ConfigProvider {
    private static final TagLogger log = TagLogger.forTag("FirebaseRemoteConfigProvider");
    private final DefaultsProvider defaultsProvider;

    public interface DefaultsProvider {
        int getDefaultsResId();
    }

    public FirebaseConfigProvider(DefaultsProvider defaultsProvider) {
        this.defaultsProvider = defaultsProvider;
    }

    @Override
    public void fetch(Context context, final ConfigStoreListener listener) {
        // The defaults XML resource that init hands to Remote Config.
        FirebaseRemoteConfigHelper.init(this.defaultsProvider.getDefaultsResId(), new FirebaseRemoteConfigHelper.FetchListener() {
            @Override
            public void onRefresh() {
                log.info("FRC onRefresh");
                listener.onReset();
            }

            @Override
            public void onReady() {
                log.info("FRC onReady");
                // A new source is built on each ready call; it holds no state of its own and reads
                // everything through the static helper.
                listener.onStoreReady(new FirebaseConfigSource());
            }
        });
    }

    /**
     * Settings are not used here; the helper sets its own fetch interval and timeout.
     */
    @Override
    public void setSettings(ConfigSettings settings) {
    }
}
