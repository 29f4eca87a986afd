/*
 * Holds the settings that Tracker.init passes to SdkGlobal, built through the nested Builder. Most
 * fields are final once built. attributionCallback can be replaced at any time, and firstLaunch is
 * set later by code in this package. Unset builder options default to false, null or the default
 * reporter type. A config built without enable() leaves the tracker off.
 */
package app.track;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.X509TrustManager;

import app.autotrack.TrackPlugin;
import app.config.SecurityConfig;
import app.report.ReporterType;

public final class SdkConfig {

    private boolean crashEnabled = false;
    /**
     * This is the builder's own map, not a copy. Changes made through the builder after build()
     * are visible here.
     */
    private final Map<String, Object> extras;
    private final boolean enabled;
    private AttributionCallback attributionCallback;
    private final X509TrustManager trustManager;
    private final HostnameVerifier hostnameVerifier;
    private final ReporterType reporterType;
    private boolean trackOnly;
    private final boolean useHttps;
    private final boolean debugMode;
    private final boolean identifierCollectionDisabled;
    /** Set by init: no _appInstall has been stored or delivered yet. */
    private volatile boolean firstLaunch;
    /**
     * Null unless the builder received a list. Callers of getPlugins must handle null.
     */
    private final List<TrackPlugin> plugins;

    public AttributionCallback getAttributionCallback() {
        return attributionCallback;
    }

    public void setAttributionCallback(AttributionCallback attributionCallback) {
        this.attributionCallback = attributionCallback;
    }

    public List<TrackPlugin> getPlugins() {
        return plugins;
    }

    public Map<String, Object> getExtras() {
        return extras;
    }

    public ReporterType getReporterType() {
        return reporterType;
    }

    /**
     * Whether Tracker.init turns the SDK on; a config that is not enabled leaves it dormant.
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Copies each builder field once. trustManager and hostnameVerifier remain null when the
     * builder never set them.
     */
    public SdkConfig(Builder builder) {
        this.extras = builder.extras;
        this.enabled = builder.enabled;
        this.trustManager = builder.trustManager;
        this.hostnameVerifier = builder.hostnameVerifier;
        this.reporterType = builder.reporterType;
        this.trackOnly = builder.trackOnly;
        this.useHttps = builder.useHttps;
        this.plugins = builder.plugins;
        this.crashEnabled = builder.crashEnabled;
        this.debugMode = builder.debugMode;
        this.identifierCollectionDisabled = builder.identifierCollectionDisabled;
    }

    /**
     * Debug mode: events go to the debug receiver path and no self-log records are sent.
     */
    public boolean isDebugMode() {
        return debugMode;
    }

    /**
     * No _gaid or _android_id in events and requests.
     */
    public boolean isIdentifierCollectionDisabled() {
        return identifierCollectionDisabled;
    }

    public boolean isFirstLaunch() {
        return firstLaunch;
    }

    /**
     * Package-private, so only code in app.track can change it. The field is volatile, so a value
     * written on one thread is seen by readers on others.
     */
    void setFirstLaunch(boolean firstLaunch) {
        this.firstLaunch = firstLaunch;
    }

    public boolean isHttps() {
        return this.useHttps;
    }

    public boolean isCrashEnabled() {
        return crashEnabled;
    }

    /**
     * Always returns null in this class.
     */
    public SecurityConfig getStorage() {
        return null;
    }

    /**
     * Track only (offline mode): each event is sent once on its own, never stored or retried.
     */
    public boolean isOfflineMode() {
        return this.trackOnly;
    }

    /**
     * Each setter returns the builder for chaining. enable() is the only way to turn enabled on.
     */
    public static final class Builder {
        /**
         * A public field, so callers set it directly rather than through a setter.
         */
        public boolean crashEnabled = false;
        private boolean enabled = false;
        private X509TrustManager trustManager;
        private HostnameVerifier hostnameVerifier;
        private boolean trackOnly = false;
        private boolean useHttps = false;
        private final Map<String, Object> extras = new HashMap<>();
        private ReporterType reporterType = ReporterType.REPORTER_TYPE_DEFAULT;
        private List<TrackPlugin> plugins;
        private boolean debugMode = false;
        private boolean identifierCollectionDisabled = false;

        public Builder setHttps(boolean https) {
            this.useHttps = https;
            return this;
        }

        public Builder setTrackOnly(boolean trackOnly) {
            this.trackOnly = trackOnly;
            return this;
        }

        public Builder setDebugMode(boolean debugMode) {
            this.debugMode = debugMode;
            return this;
        }

        public Builder setIdentifierCollectionDisabled(boolean disabled) {
            this.identifierCollectionDisabled = disabled;
            return this;
        }

        public Builder enable() {
            this.enabled = true;
            return this;
        }

        /**
         * Every build creates a new config that shares this builder's extras map and plugins list.
         */
        public SdkConfig build() {
            return new SdkConfig(this);
        }
    }
}
