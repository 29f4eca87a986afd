package ai.photo.art.style.avatar.cartoon;

import app.core.BaseApplication;
import app.core.ClassNameRegistry;
import app.core.TagLogger;
import app.core2.AppPrefs;
import app.core2.ChannelManager;
import app.core2.LogManager;
import app.core2.RegionHelper;
import remoteconfig.ConfigSettings;
import remoteconfig.FirebaseConfigProvider;
import remoteconfig.InitCallback;
import remoteconfig.RemoteConfigManager2;

import androidx.work.Configuration;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import push.PushConfig;
import push.PushManager;
import push.PushPrefs;

/**
 * The app's process start: every part's init runs from onCreate.
 */
public class MainApplication extends BaseApplication implements Configuration.Provider {

    @Override
    public void onCreate() {
        // Core helpers: logger tags before any class builds its logger, then file logging.
        ClassNameRegistry.register();
        LogManager.initLogger(this);
        // End of core helpers.

        super.onCreate();

        // Remote config: defaults from res/xml, settings from this install's prefs, region and
        // channel; needs AppContext, so it runs after super.onCreate.
        initRemoteConfig();
        // End of remote config.

        // Push (issue 8): config and the app's action handler, then the token and the periodic
        // worker. WorkManager starts on demand with getWorkManagerConfiguration.
        PushManager.getInstance(this).init(pushConfig, new app.notification.PushActionHandler());
        // End of push.
    }

    private void initRemoteConfig() {
        ConfigSettings settings = new ConfigSettings();
        settings.country = RegionHelper.getRegion(this);
        settings.region = settings.country;
        settings.randomNumber = AppPrefs.getUserRandomNumber(this);
        settings.freshInstallVersionCode = AppPrefs.getFreshInstallVersionCode(this);
        settings.freshInstallTime = AppPrefs.getInstallTime(this);
        settings.buildChannel = ChannelManager.getDefaultChannel().getLabel();
        settings.firstOpenChannel = ChannelManager.getChannel(this).getLabel();
        final TagLogger log = TagLogger.forTag("MainApplication");
        RemoteConfigManager2.getInstance().initialize(this, new FirebaseConfigProvider(() -> R.xml.remote_config_defaults), settings, new InitCallback() {
            @Override
            public void onReady() {
                log.info("Remote config ready");
            }

            @Override
            public void onRefresh() {
                log.info("Remote config refreshed, version " + RemoteConfigManager2.getInstance().getVersionId());
            }
        });
    }

    // Push (issue 8)
    private final PushConfig pushConfig = new PushConfig() {
        /**
         * Whether the user is Pro: the licence and time-zone topics and the push server use it.
         */
        @Override
        public boolean isEnabled() {
            return false; // LICENCE CHECK (issue 11): return LicenseManager.isPro() here once the licence code is in.
        }

        @Override
        public JSONObject getCustomConfig() {
            return null;
        }

        @Override
        public TokenProvider getTokenProvider() {
            return () -> PushPrefs.getFirebaseToken(MainApplication.this);
        }

        /**
         * The push server hears from a registered user at most once a day.
         */
        @Override
        public long getUpdateInterval() {
            return TimeUnit.DAYS.toMillis(1);
        }
    };

    /**
     * WorkManager's settings; no startup provider is merged, so WorkManager asks for them on its
     * first use (the periodic push worker).
     */
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
    // End of push.
}
