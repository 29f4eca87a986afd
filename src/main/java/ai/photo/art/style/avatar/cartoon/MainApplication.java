/*
 * Sets up every library at process start, in an order that matters: logger tag registries and file
 * logging first, then the base class, then remote config, app update, licence, analytics, push,
 * permission guides and feedback. Remote config is seeded from values that the first launch stores
 * in AppPrefs, so later launches keep the same bucket and install data. The push config is an
 * instance field built before onCreate runs. WorkManager gets its configuration on demand through
 * Configuration.Provider.
 */
package ai.photo.art.style.avatar.cartoon;

import android.widget.ImageView;

import app.core.BaseApplication;
import app.core.ClassNameRegistry;
import app.core.TagLogger;
import app.core2.AppPrefs;
import app.core2.ChannelManager;
import app.core2.LogManager;
import app.core2.RegionHelper;
import app.license.LicenseBridge;
import app.license.LicenseManager;
import app.track.SdkConfig;
import app.track.Tracker;
import app.util2.DeviceUtils;

import com.bumptech.glide.Glide;
import com.welvelix.common.appupdate.UpdateController;
import permission.guide.PermissionGuideManager;
import permission.guide.PermissionGuideRegistry;
import remoteconfig.ConfigSettings;
import remoteconfig.FirebaseConfigProvider;
import remoteconfig.InitCallback;
import remoteconfig.RemoteConfigManager2;

import androidx.work.Configuration;

import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import push.PushConfig;
import push.PushManager;
import push.PushPrefs;

/**
 * The app's process start: every part's init runs from onCreate.
 */
public class MainApplication extends BaseApplication implements Configuration.Provider {

    // Analytics SDK: the app's key and tenant id at the event receiver.
    private static final String TRACK_APP_KEY = "APP_KEY";
    private static final String TRACK_TENANT_ID = "TENANT_ID";

    @Override
    public void onCreate() {
        // Core helpers: logger tags before any class builds its logger, then file logging.
        ClassNameRegistry.register();
        // After the tag registry so its own logger is tagged, and before super.onCreate so file
        // logging is already on when the base class starts.
        LogManager.initLogger(this);

        // Permission guides: their logger tags before their classes load.
        PermissionGuideRegistry.registerClasses();

        super.onCreate();

        // Remote config: defaults from res/xml, settings from this install's prefs, region and
        // channel; needs AppContext, so it runs after super.onCreate.
        initRemoteConfig();

        // App update: the installed version code and Glide for the dialog's image.
        UpdateController.getInstance().init(new UpdateController.UpdateEnvironment() {
            @Override
            public int getVersionCode() {
                // Read from the package manager on each call, not cached.
                return DeviceUtils.getPackageVersionInfo(MainApplication.this, getPackageName()).versionCode;
            }

            @Override
            public void loadImage(String url, ImageView imageView) {
                // Glide is bound to the image view, so the load follows that view's lifecycle.
                Glide.with(imageView).load(url).into(imageView);
            }
        });

        // Licence: the app's provider behind LicenseBridge, then the licence manager,
        // which the upgrade screen needs; this start counts as one launch.
        LicenseBridge.setProvider(new AppLicenseProvider(this));
        LicenseManager.getInstance(this).init();
        // Counted on every process start, not on every screen open; a process the system starts in
        // the background also counts.
        UpgradeActivity.recordLaunch(this);

        // Analytics SDK: started with the app's key and tenant id, enabled.
        Tracker.getInstance().init(this, TRACK_APP_KEY, TRACK_TENANT_ID, new SdkConfig.Builder().enable().build());

        // Push: config and the app's action handler, then the token and the periodic
        // worker. WorkManager starts on demand with getWorkManagerConfiguration.
        PushManager.getInstance(this).init(pushConfig, new app.notification.PushActionHandler());

        // Permission guides: the app's colour, icon and name in every guide.
        PermissionGuideManager.getInstance().init(new AppGuideProvider(this));

        // Feedback: app id, Freshdesk account, feedback types, log folder and collector.
        app.logs.LogManager.getInstance(this).setInitParamsCallback(new AppFeedbackParams(this));
    }

    private void initRemoteConfig() {
        // The first start stores this install's fixed random number (0..99, the buckets that
        // ranges address), its version code and its time; later starts keep them.
        if (AppPrefs.getUserRandomNumber(this) < 0) {
            // nextInt(100) gives 0 to 99; a negative stored value marks the number as not yet
            // chosen, so it is drawn once per install.
            AppPrefs.setUserRandomNumber(this, new Random().nextInt(100));
        }
        // For both the version code and the install time, zero means not yet stored.
        if (AppPrefs.getFreshInstallVersionCode(this) == 0) {
            AppPrefs.setFreshInstallVersionCode(this, DeviceUtils.getPackageVersionInfo(this, getPackageName()).versionCode);
        }
        if (AppPrefs.getInstallTime(this) == 0) {
            AppPrefs.setInstallTime(this, System.currentTimeMillis());
        }
        ConfigSettings settings = new ConfigSettings();
        settings.country = RegionHelper.getRegion(this);
        // The same region string fills both country and region.
        settings.region = settings.country;
        settings.randomNumber = AppPrefs.getUserRandomNumber(this);
        settings.freshInstallVersionCode = AppPrefs.getFreshInstallVersionCode(this);
        settings.freshInstallTime = AppPrefs.getInstallTime(this);
        // buildChannel is the build's default channel; firstOpenChannel is the one ChannelManager
        // resolves for this install.
        settings.buildChannel = ChannelManager.getDefaultChannel().getLabel();
        settings.firstOpenChannel = ChannelManager.getChannel(this).getLabel();
        final TagLogger log = TagLogger.forTag("MainApplication");
        // The defaults are handed over as a res/xml id through a supplier; the callback only logs
        // readiness and each refresh with its config version.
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

    // Push: whether the user is Pro, the Firebase token, a daily update to the push server.
    private final PushConfig pushConfig = new PushConfig() {
        /**
         * Whether the user is Pro: the licence and time-zone topics and the push server use it.
         */
        @Override
        public boolean isPro() {
            return LicenseManager.getInstance(MainApplication.this).isPro();
        }

        @Override
        public JSONObject getCustomConfig() {
            // No extra config is sent to the push server.
            return null;
        }

        @Override
        public TokenProvider getTokenProvider() {
            // The token is read from PushPrefs on each request, so a refreshed token is used
            // without setting push up again.
            return () -> PushPrefs.getFirebaseToken(MainApplication.this);
        }

        /**
         * The push server hears from a registered user at most once a day.
         */
        @Override
        public long getUpdateInterval() {
            // 86,400,000 ms.
            return TimeUnit.DAYS.toMillis(1);
        }
    };

    /**
     * WorkManager's settings; no startup provider is merged, so WorkManager asks for them on its
     * first use (the periodic push worker).
     */
    @Override
    public Configuration getWorkManagerConfiguration() {
        // Default WorkManager settings only.
        return new Configuration.Builder().build();
    }
}
