/*
 * Process-wide singleton holding the analytics SDK's shared state. init builds fresh per-run
 * objects, opens the event store, sets the session and, when enabled, starts the background
 * services and dispatches the launch events. Events posted to TrackDirector run one at a time on a
 * single worker, which processes each and hands the result to the self-log or report sender.
 * Helper derives server base URLs from the current remote settings, so a settings update changes
 * later requests. Getters return whatever init last stored.
 */
package app.track;

import android.content.Context;
import android.net.ConnectivityManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.analytics.AdidCollector;
import app.analytics.DeviceInfoCacheInitializer;
import app.analytics.OsUtil;
import app.analytics.SettingParser;
import app.analytics.SpHelper;
import app.event.SeDbManager;
import app.logging.LogcatLogger;
import app.logging.Logger;
import app.state.SdkInstallState;
import app.track2.EventType;
import app.track2.TrackEvent;
import app.track2.TrackerWrapper;
import app.tracking.RecordLogService;
import app.tracking.ReportApi;
import app.tracking.SettingService;
import app.util.DataCheckUtils;
import config.ApiConfig;

/**
 * The analytics SDK's state: context, ids, session, configs, reporter, and the director that turns
 * each event into its payload and hands it to the uploader.
 */
public final class SdkGlobal {

    private static final SdkGlobal INSTANCE = new SdkGlobal();

    private volatile Context context;
    private volatile String appId;
    private volatile String tenantId;
    private volatile SdkConfig config;
    /**
     * This default, like those of the reporter, runtime info and install state, keeps the getter
     * non-null before init; init then swaps in new objects.
     */
    private volatile model.SdkConfig sdkConfig = new model.SdkConfig();
    private volatile Logger reporter = new LogcatLogger(false);
    private volatile RuntimeInfo runtimeInfo = new RuntimeInfo();
    private volatile SdkInstallState installState = new SdkInstallState();
    /**
     * Stays null until init, as does the lifecycle tracker; EasyTracker checks that tracker for
     * null for this reason.
     */
    private volatile TrackDirector trackDirector;
    private volatile ActivityLifecycleTracker activityLifecycleTracker;
    /** The H5 bridge added to a WebView (JsAppInterface.addTo), or null. */
    private volatile JsAppInterface jsBridge;
    private final Helper helper = new Helper();
    /** The session id (_session_id). */
    private volatile String sessionId;
    /** When the session started; _appEnd's _duration counts from here. */
    private volatile long initTime;

    public static SdkGlobal getInstance() {
        return INSTANCE;
    }

    /**
     * Called once by Tracker.init. Opens the store, starts a session and, when the config is
     * enabled, turns the SDK on, starts the remote settings, device info, advertising id and
     * network listener, and records _appInstall (on the first launch; a stored one that was not
     * delivered is sent again) and _appStart.
     */
    public void init(Context context, String appId, String tenantId, SdkConfig config) {
        // The application context outlives any activity passed in, so keeping it in this static
        // singleton does not hold a screen alive.
        this.context = context.getApplicationContext();
        this.appId = appId;
        this.tenantId = tenantId;
        this.config = config;
        // Each init replaces these objects, so identify data and install state held before a
        // second init are discarded.
        sdkConfig = new model.SdkConfig();
        reporter = new LogcatLogger(config.isDebugMode());
        runtimeInfo = new RuntimeInfo();
        installState = new SdkInstallState();
        trackDirector = new TrackDirector();
        activityLifecycleTracker = new ActivityLifecycleTracker();
        // Each init gets a new session id and start time; _appEnd measures its duration from this
        // time.
        setSessionId(OsUtil.generateUuid());
        setInitTime(System.currentTimeMillis());

        // The store opens before the state update and the dispatches below, since both touch its
        // rows.
        SeDbManager.getInstance().init(this.context);
        // Rows left "sending" by an ended process go out with the next batch.
        SeDbManager.getInstance().updateAllTrackEventState(3);
        // First launch until _appInstall has been stored (or, in offline mode, delivered).
        config.setFirstLaunch(!SpHelper.getBool("install_insert") && !SpHelper.getBool("install_send"));
        OsUtil.getDistinctIdInfo();

        // The flag is set even when disabled, so the Tracker sees the off state. Returning here
        // leaves the services unstarted and records no launch events.
        Tracker.getInstance().enabled = config.isEnabled();
        if (!config.isEnabled()) {
            return;
        }
        // Remote settings, device info, advertising id and network changes: the stored
        // settings apply at once, the service fetches fresh ones; device info is cached before
        // the first events; the advertising id is collected off the main thread.
        SettingParser.parseSettings();
        new SettingService().requestSetting();
        DeviceInfoCacheInitializer.initDeviceInfoCache(this.context);
        // A final local copy lets the thread's lambda capture the context.
        final Context appContext = this.context;
        new Thread(() -> AdidCollector.collectAdid(appContext), "SE_ADID").start();
        this.context.getSystemService(ConnectivityManager.class).registerDefaultNetworkCallback(new NetworkChangeListener());
        // _appInstall is dispatched before _appStart. When this is not the first launch but an
        // install row is still pending, a send is triggered with no new event instead.
        if (config.isFirstLaunch()) {
            Tracker.getInstance().dispatch(new TrackEvent(EventType.TRACK_EVENT_TYPE_APPLICATION_INSTALL, "", null, null, null));
        } else if (SeDbManager.getInstance().hasPendingAppInstall()) {
            ReportApi.getInstance().asyncSendEvent(null, true);
        }
        Tracker.getInstance().dispatch(new TrackEvent(EventType.TRACK_EVENT_TYPE_APPLICATION_START, "", null, null, null));
    }

    public Context getContext() {
        return context;
    }

    public String getAppId() {
        return appId;
    }

    /**
     * The second id given to init, sent as _tenant_id.
     */
    public String getTenantId() {
        return tenantId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public long getInitTime() {
        return initTime;
    }

    public void setInitTime(long initTime) {
        this.initTime = initTime;
    }

    public Logger getReporter() {
        return reporter;
    }

    public RuntimeInfo getRuntimeInfo() {
        return runtimeInfo;
    }

    public TrackDirector getTrackDirector() {
        return trackDirector;
    }

    public SdkInstallState getInstallState() {
        return installState;
    }

    public SdkConfig getConfig() {
        return config;
    }

    /**
     * The remote settings.
     */
    public model.SdkConfig getSdkConfig() {
        return sdkConfig;
    }

    public Helper getHelper() {
        return helper;
    }

    /**
     * The H5 bridge that the advertising id and network changes are pushed to, or null.
     */
    public JsAppInterface getJsBridge() {
        return jsBridge;
    }

    /**
     * Package-private, so only classes in app.track can attach or clear the bridge.
     */
    void setJsBridge(JsAppInterface jsBridge) {
        this.jsBridge = jsBridge;
    }

    /**
     * The one activity-lifecycle tracker, fed by EasyTracker's dispatchActivity* calls.
     */
    public ActivityLifecycleTracker getActivityLifecycleTracker() {
        return activityLifecycleTracker;
    }

    /**
     * Visitor and account ids of the user, and the install channel.
     */
    public static final class RuntimeInfo {
        /**
         * visitorId and accountId start as "" and their setters map null to "", so those getters
         * never return null; channel has no such mapping.
         */
        private volatile String visitorId = "";
        private volatile String accountId = "";
        private volatile String channel;

        /**
         * Never null: "" until identify sets one.
         */
        public String getVisitorId() {
            return visitorId;
        }

        public void setVisitorId(String visitorId) {
            this.visitorId = visitorId == null ? "" : visitorId;
        }

        public String getAccountId() {
            return accountId;
        }

        public void setAccountId(String accountId) {
            this.accountId = accountId == null ? "" : accountId;
        }

        /**
         * Null unless set; events then read the UMENG_CHANNEL meta-data.
         */
        public String getChannel() {
            return channel;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }
    }

    /**
     * Runs each event, in order, through its type's processor on one worker thread, then sends
     * the payload: self-log records to RecordLogService, the rest to ReportApi. Types without a
     * payload stop at the processor.
     */
    public final class TrackDirector {
        /**
         * One worker thread runs tasks in submission order, so events reach their processors in
         * the order post was called.
         */
        private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> new Thread(r, "SE_TRACK"));

        public void post(final TrackEvent event) {
            executor.execute(() -> handle(event));
        }

        private void handle(TrackEvent event) {
            try {
                EventType type = event.getTrackEventType();
                // A new processor is created from the event's type for every event.
                TrackEvent out = new TrackerWrapper(type.createProcessor()).process(event);
                // When a processor returns nothing, or the event carries no data, handling ends
                // here and nothing is sent.
                if (out == null || out.getTrackEventData() == null) {
                    return;
                }
                if (type == EventType.TRACK_EVENT_TYPE_SDK_RECORD) {
                    RecordLogService.getInstance().trackEvent(out, true);
                } else {
                    ReportApi.getInstance().asyncSendEvent(out, false);
                }
            } catch (Exception e) {
                reporter.logException("SolarEngineSDK.TrackDirector", "event dropped", e);
            }
        }
    }

    /**
     * Base URLs of the SDK's servers, each ending in "/": the receiver domains of the remote
     * settings when they bring them (with ApiConfig's scheme), else ApiConfig's URL.
     */
    public static final class Helper {
        /**
         * Events and attribution: the settings' receiverDomain.
         */
        public String getBaseUrl() {
            // sdkConfig is read on every call, so new remote settings apply to the next URL
            // lookup.
            return urlOf(INSTANCE.sdkConfig.receiverDomain);
        }

        /**
         * The SDK's self-log records: the settings' receiverSDKLogDomain.
         */
        public String getReceiverBaseUrl() {
            return urlOf(INSTANCE.sdkConfig.receiverSdkLogDomain);
        }

        private static String urlOf(String domain) {
            String url = ApiConfig.getUrl();
            // Keeps ApiConfig's URL up to and including "://", then appends the domain and "/",
            // which replaces both the host and the path. A null or empty domain returns
            // ApiConfig's URL unchanged.
            return DataCheckUtils.isEmpty(domain) ? url : url.substring(0, url.indexOf("://") + 3) + domain + "/";
        }
    }
}
