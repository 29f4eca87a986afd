/*
 * Holds the application context and a callback from the host app that supplies log locations, a
 * logs collector, an app id and support-account settings. Most getters delegate to that callback
 * and return null until setInitParamsCallback has been called. The extra-info and zip file
 * locations are built from the app's external files directory instead.
 */
package app.logs;

import app.util2.DeviceUtils;
import app.util2.DeviceUtils.VersionInfo;

import android.content.Context;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LogManager {

    private static LogManager instance;

    private Context appContext;

    private InitParamsCallback initParamsCallback;

    private boolean initialized;

    private LogManager(Context context) {
        appContext = context;
    }

    /**
     * The first caller's context is kept. Later calls return the same instance and ignore their
     * argument.
     */
    public static LogManager getInstance(Context context) {
        if (instance == null) {
            synchronized (LogManager.class) {
                if (instance == null) {
                    instance = new LogManager(context);
                }
            }
        }
        return instance;
    }

    public List<LogFileInfo> getLogFiles(String type) {

        if (initParamsCallback == null) {
            return null;
        }
        return initParamsCallback.queryLogFiles(type);
    }

    public LogsCollector getLogsCollector() {

        if (initParamsCallback == null) {
            return null;
        }
        return initParamsCallback.createLogsCollector();
    }

    /**
     * Looks up this package's own version through DeviceUtils and returns null when no version
     * info comes back.
     */
    public String getVersionName() {
        VersionInfo versionInfo = DeviceUtils.getPackageVersion(appContext, appContext.getPackageName());
        if (versionInfo == null) {
            return null;
        }
        return versionInfo.versionName;
    }

    public ConfigEntry getFreshdeskParameters() {

        if (initParamsCallback == null) {
            return null;
        }

        return initParamsCallback.getFreshdeskParameters();
    }

    public String getAppId() {

        if (initParamsCallback == null) {
            return null;
        }

        return initParamsCallback.getAppId();
    }

    /**
     * Rejects null, so once isInitialized is true the delegating getters always have a callback to
     * call.
     */
    public void setInitParamsCallback(InitParamsCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("InitParamsCallback shouldn't be null");
        }
        initParamsCallback = callback;
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Returns null both before initialization and when the callback gives no path.
     */
    public File getLogDir() {

        if (initParamsCallback == null) {
            return null;
        }

        final String path = initParamsCallback.getLogDirPath();
        if (path != null) {
            return new File(initParamsCallback.getLogDirPath());
        } else {
            return null;
        }
    }

    /**
     * Points at .extra_info in the external files directory. LogsCollector treats this location as
     * a directory of extra-info files.
     */
    public File getExtraInfoFile() {
        return new File(appContext.getExternalFilesDir(null), ".extra_info");
    }

    public File createLogsZipFile() {
        // The 14-digit yyyyMMddHHmmss stamp is formatted with Locale.US so its digits stay ASCII
        // under any device locale. Calls made in different seconds get distinct names.
        final String timestamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        return new File(appContext.getExternalFilesDir(null), String.format(Locale.US, "logs_%s.zip", timestamp));
    }

    /**
     * Supplied by the host app. LogManager only forwards to it and never caches its results.
     */
    public interface InitParamsCallback {

        LogsCollector createLogsCollector();

        String getAppId();

        ConfigEntry getFreshdeskParameters();

        List<LogFileInfo> queryLogFiles(String type);

        String getLogDirPath();
    }

    /**
     * The Freshdesk account that feedback tickets go to, supplied through the callback.
     */
    public static class ConfigEntry {
        public String domain;
        public String apiKey;
        public String productId;

        public ConfigEntry(String domain, String apiKey, String productId) {
            this.domain = domain;
            this.apiKey = apiKey;
            this.productId = productId;
        }
    }
}
