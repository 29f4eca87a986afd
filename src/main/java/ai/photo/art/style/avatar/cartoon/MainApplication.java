package ai.photo.art.style.avatar.cartoon;

import app.core.BaseApplication;
import app.core.ClassNameRegistry;
import app.core.TagLogger;
import app.core2.AppPrefs;
import app.core2.ChannelManager;
import app.core2.LogManager;
import app.core2.RegionHelper;
import permission.guide.PermissionGuideManager;
import permission.guide.PermissionGuideRegistry;
import remoteconfig.ConfigSettings;
import remoteconfig.FirebaseConfigProvider;
import remoteconfig.InitCallback;
import remoteconfig.RemoteConfigManager2;

/**
 * The app's process start: every part's init runs from onCreate.
 */
public class MainApplication extends BaseApplication {

    @Override
    public void onCreate() {
        // Core helpers: logger tags before any class builds its logger, then file logging.
        ClassNameRegistry.register();
        LogManager.initLogger(this);
        // End of core helpers.

        // Permission guides (issue 9): their logger tags before their classes load.
        PermissionGuideRegistry.registerClasses();
        // End of permission guides.

        super.onCreate();

        // Remote config: defaults from res/xml, settings from this install's prefs, region and
        // channel; needs AppContext, so it runs after super.onCreate.
        initRemoteConfig();
        // End of remote config.

        // Permission guides (issue 9): the app's colour, icon and name in every guide.
        PermissionGuideManager.getInstance().init(new AppGuideProvider(this));
        // End of permission guides.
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
}
