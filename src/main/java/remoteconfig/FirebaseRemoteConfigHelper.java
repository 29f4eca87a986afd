/*
 * Static wrapper around the one FirebaseRemoteConfig instance that init sets up: it applies
 * settings and defaults, marks itself ready, delivers a single onReady, then runs fetchAndActivate
 * at start and every three hours. Each typed getter returns a fixed fallback (false, 0 or null)
 * until ready and checks key presence first; all getters except getBoolean swap in a test_ key
 * when test mode is on and that key exists. After onReady, a successful fetch calls onRefresh when
 * com_VersionId differs from the last value seen. All state is static and shared, so init must run
 * before any read.
 */
package remoteconfig;

import android.annotation.SuppressLint;
import android.os.SystemClock;

import app.core.AppContext;
import app.core.TagLogger;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.internal.ConfigCacheClient;
import com.google.firebase.remoteconfig.internal.ConfigContainer;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseRemoteConfigHelper {
    /**
     * Set by init; receives the single onReady and later onRefresh calls.
     */
    private static FetchListener listener;
    @SuppressLint("StaticFieldLeak")
    private static FirebaseRemoteConfig firebaseConfig;
    private static final TagLogger log = TagLogger.forTag(TagLogger.decode("211D0C2C3A0B06021D"));
    /**
     * Guards the single onReady: it is set either right after init or by the first fetch
     * completion, whichever delivers the call.
     */
    private static boolean readyNotified = false;
    /**
     * Last com_VersionId passed on through onRefresh; zero or less means none has been seen yet,
     * so the first successful refresh after ready always notifies.
     */
    private static volatile long lastRefreshTime = 0L;
    private static volatile boolean initialized = false;
    /**
     * Read only in init's ready check, so it must be set before init to have any effect.
     */
    private static boolean developerMode = false;

    public interface FetchListener {
        void onRefresh();

        void onReady();
    }

    static void onScheduledRefresh() {
        addFetchListener();
    }

    /**
     * Reads the container synchronously from the cache client; a missing container or a missing
     * configs object counts as the key being absent.
     */
    private static boolean containsKeyInSource(ConfigCacheClient source, String key) {
        ConfigContainer container = source.getBlocking();
        if (container == null) {
            return false;
        }
        JSONObject json = container.getConfigs();
        if (json == null) {
            return false;
        }
        return json.has(key);
    }

    /**
     * The key counts as present when either cached container holds it, checked in that order.
     */
    public static boolean isKeyAvailable(String key) {
        if (!isReady()) {
            log.info("Frc is not ready. Key:" + key);
            return false;
        }
        try {
            // Look into the cached config containers directly through their fields
            Field fieldF = FirebaseRemoteConfig.class.getDeclaredField("f");
            fieldF.setAccessible(true);
            ConfigCacheClient activeConfig = (ConfigCacheClient) fieldF.get(firebaseConfig);
            if (activeConfig != null && containsKeyInSource(activeConfig, key)) {
                return true;
            }
            Field fieldG = FirebaseRemoteConfig.class.getDeclaredField("g");
            fieldG.setAccessible(true);
            ConfigCacheClient defaultSource = (ConfigCacheClient) fieldG.get(firebaseConfig);
            return defaultSource != null && containsKeyInSource(defaultSource, key);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            log.logThrowable(e);
            // Used only when the fields cannot be read; presence then rests on the value's source
            // not being static.
            return firebaseConfig.getValue(key).getSource() != FirebaseRemoteConfig.VALUE_SOURCE_STATIC;
        }
    }

    private static void addFetchListener() {
        // Each call starts a new fetch and activation; its completion goes to onFetchComplete,
        // which either delivers the held-back onReady or checks for a version change.
        firebaseConfig.fetchAndActivate().addOnCompleteListener(task -> {
            onFetchComplete(task);
        });
    }

    public static boolean getBoolean(String key) {
        if (!isReady()) {
            log.info("Frc is not ready, key:" + key);
            return false;
        } else if (isKeyAvailable(key)) {
            return firebaseConfig.getBoolean(key);
        } else {
            return false;
        }
    }

    public static JSONArray getJsonArray(String key) {
        JSONArray array = null;
        if (!isReady()) {
            log.info("Frc is not ready. Key:" + key);
            return null;
        }
        // With test mode on, this returns test_ + key when that key exists, and the presence check
        // below then applies to whichever key was chosen.
        key = withTestPrefix(key);
        if (!isKeyAvailable(key)) {
            return null;
        }
        String str = firebaseConfig.getString(key);
        try {
            array = new JSONArray(str);
        } catch (JSONException e) {
            log.logThrowable(e);
        }
        return array;
    }

    public static JSONObject getJsonObject(String key) {
        JSONObject jsonObject = null;
        if (!isReady()) {
            log.info("Frc is not ready. Key:" + key);
            return null;
        }
        key = withTestPrefix(key);
        if (!isKeyAvailable(key)) {
            return null;
        }
        String str = firebaseConfig.getString(key);
        try {
            jsonObject = new JSONObject(str);
        } catch (JSONException e) {
            log.logThrowable(e);
        }
        return jsonObject;
    }

    public static long getLong(String key) {
        if (!isReady()) {
            log.info("Frc is not ready. Key:" + key);
            return 0L;
        }
        key = withTestPrefix(key);
        if (isKeyAvailable(key)) {
            return firebaseConfig.getLong(key);
        }
        return 0L;
    }

    /**
     * Example: with test mode on, com_X becomes test_com_X only if test_com_X is available;
     * otherwise com_X is kept unchanged.
     */
    private static String withTestPrefix(String key) {
        if (ConfigPrefs.isTestEnabled(AppContext.getContext())) {
            String testPrefixed = "test_" + key;
            if (isKeyAvailable(testPrefixed)) {
                return testPrefixed;
            }
        }
        return key;
    }

    public static String getString(String key) {
        if (isReady()) {
            String actualKey = withTestPrefix(key);
            if (isKeyAvailable(actualKey)) {
                // Surrounding whitespace is trimmed; an absent key gives null.
                return firebaseConfig.getString(actualKey).trim();
            }
            return null;
        }
        log.info("Frc is not ready. Key:" + key);
        return null;
    }

    public static long getVersionId() {
        return getLong("com_VersionId");
    }

    private static boolean isVersionIdFetched() {
        // True only when the active value came from a fetch, not from the defaults resource or the
        // library's static fallback.
        return firebaseConfig.getValue("com_VersionId").getSource() == FirebaseRemoteConfig.VALUE_SOURCE_REMOTE;
    }

    /**
     * Must run before any read; it replaces any earlier listener and also records the install
     * source.
     */
    public static void init(int defaultsResId, FetchListener listener) {
        FirebaseRemoteConfigHelper.listener = listener;
        fetchAndActivate(defaultsResId);
        InstallReferrerHelper.recordInstallSource(AppContext.getContext());
    }

    private static void fetchAndActivate(int defaultsResId) {
        firebaseConfig = FirebaseRemoteConfig.getInstance();
        applyFetchSettings();
        // Both settings requests ask for a 1 second minimum fetch interval and a 10 second fetch
        // timeout.
        Task setSettingTask = firebaseConfig.setConfigSettingsAsync(new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(1L).setFetchTimeoutInSeconds(10L).build());
        Task setDefaultsTask = firebaseConfig.setDefaultsAsync(defaultsResId);
        long startTime = SystemClock.elapsedRealtime();
        // The combined task only logs the elapsed time; nothing waits on it before ready is
        // signalled.
        Tasks.whenAllComplete(setSettingTask, setDefaultsTask).addOnCompleteListener(task -> {
            logInitTime(startTime, task);
        });

        // Marked ready before the tasks finish. In developer mode, onReady is held back unless
        // com_VersionId is a fetched value, and the first fetch completion then delivers it.
        initialized = true;
        if (!developerMode || isVersionIdFetched()) {
            if (listener != null) {
                listener.onReady();
                readyNotified = true;
            }
        }
        addFetchListener();
        // Re-attach the fetch listener every three hours
        new Timer().scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                FirebaseRemoteConfigHelper.onScheduledRefresh();
            }
        }, 10800000L, 10800000L);
    }

    public static void noOp() {
    }

    public static boolean isReady() {
        return firebaseConfig != null && initialized;
    }

    /**
     * Once onReady has been delivered, only successful fetches go on to the version check and
     * failures are just logged; before that, any completion, successful or not, delivers onReady.
     */
    private static void onFetchComplete(Task task) {
        log.info("Fetch and activate complete. Result: " + task.isSuccessful());
        if (readyNotified) {
            if (task.isSuccessful()) {
                onFrcRefreshed();
                return;
            }
            return;
        }
        log.info("OnReady callback hasn't called. Call onReady callback");
        if (listener != null) {
            listener.onReady();
        }
        readyNotified = true;
    }

    private static void logInitTime(long startTime, Task task) {
        log.info("Init FRC, used time: " + (SystemClock.elapsedRealtime() - startTime) + " ms");
    }

    /**
     * Synchronized so that overlapping completions compare and update lastRefreshTime one at a
     * time.
     */
    private static synchronized void onFrcRefreshed() {
        log.info("==> onFrcRefreshed");
        noOp();
        long currentRefreshTime = getVersionId();
        // Example: last 0 and current 5 notifies and stores 5; a later fetch still at 5 stays
        // silent; a fetch at 6 notifies again.
        if (lastRefreshTime <= 0 || lastRefreshTime != currentRefreshTime) {
            lastRefreshTime = currentRefreshTime;
            if (listener != null) {
                listener.onRefresh();
            }
        }
    }

    /**
     * Called by FirebaseConfigSource.refresh; before init it does nothing.
     */
    public static void refreshListener() {
        if (isReady() && firebaseConfig != null) {
            addFetchListener();
        }
    }

    private static void applyFetchSettings() {
        if (firebaseConfig != null) {
            firebaseConfig.setConfigSettingsAsync(new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(1L).setFetchTimeoutInSeconds(10L).build());
        }
    }

    /**
     * Read only inside init's ready check.
     */
    public static void setDeveloperMode(boolean enabled) {
        developerMode = enabled;
    }
}
