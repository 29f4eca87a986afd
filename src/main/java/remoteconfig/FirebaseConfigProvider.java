package remoteconfig;

import android.content.Context;

import app.core.TagLogger;

/**
 * Adapts FirebaseRemoteConfigHelper to ConfigProvider. Helper readiness becomes onStoreReady with
 * a new source, and a helper refresh becomes onReset.
 */
public class FirebaseConfigProvider implements ConfigProvider {
    private static final TagLogger log = TagLogger.forTag("FirebaseRemoteConfigProvider");
    private final VersionProvider versionSource;

    public interface VersionProvider {
        int getVersion();
    }

    public FirebaseConfigProvider(VersionProvider versionSource) {
        this.versionSource = versionSource;
    }

    @Override
    public void fetch(Context context, final ConfigStoreListener listener) {
        // The version provider's value is passed to init as its defaults resource id.
        FirebaseRemoteConfigHelper.init(this.versionSource.getVersion(), new FirebaseRemoteConfigHelper.FetchListener() {
            @Override
            public void onRefresh() {
                log.info("FRC onRefresh");
                listener.onReset();
            }

            @Override
            public void onReady() {
                log.info("FRC onReady");
                listener.onStoreReady(new FirebaseConfigSource());
            }
        });
    }

    @Override
    public void setSettings(ConfigSettings settings) {
    }
}
