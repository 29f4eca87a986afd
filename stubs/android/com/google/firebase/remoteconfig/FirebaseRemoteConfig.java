package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;

import app.core.AppContext;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.remoteconfig.internal.ConfigCacheClient;
import com.google.firebase.remoteconfig.internal.ConfigContainer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * Stand-in for Firebase Remote Config's FirebaseRemoteConfig (firebase-config is not served).
 * Defaults come from an XML resource
 * (&lt;defaultsMap&gt;&lt;entry&gt;&lt;key/&gt;&lt;value/&gt;&lt;/entry&gt;...); fetchAndActivate
 * GETs the JSON object (key → value) at the URL of the {@code remoteconfig.url} system property
 * and activates it whole (the minimum fetch interval is not enforced: every call asks the
 * server). Activated values are kept in the app's files dir, so they outlive the process. Reads
 * take activated values over defaults.
 */
public class FirebaseRemoteConfig {
    public static final int VALUE_SOURCE_STATIC = 0;
    public static final int VALUE_SOURCE_DEFAULT = 1;
    public static final int VALUE_SOURCE_REMOTE = 2;

    private static FirebaseRemoteConfig instance;

    private final Context context;
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "frc-fetch");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Activated values.
     */
    private final ConfigCacheClient f = new ConfigCacheClient();
    /**
     * Defaults.
     */
    private final ConfigCacheClient g = new ConfigCacheClient();
    private volatile FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    private FirebaseRemoteConfig(Context context) {
        this.context = context;
        try {
            File file = activatedFile();
            if (file.exists()) {
                f.put(new ConfigContainer(new JSONObject(new String(read(new FileInputStream(file)), StandardCharsets.UTF_8))));
            }
        } catch (Exception e) {
            // Unreadable stored values count as none activated.
        }
    }

    /**
     * One instance per application.
     */
    public static synchronized FirebaseRemoteConfig getInstance() {
        Context app = AppContext.getContext();
        if (instance == null || instance.context != app) {
            instance = new FirebaseRemoteConfig(app);
        }
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    /**
     * Parses the defaults XML resource; its entries replace the defaults.
     */
    public Task<Void> setDefaultsAsync(int xmlResId) {
        try (XmlResourceParser parser = context.getResources().getXml(xmlResId)) {
            JSONObject defaults = new JSONObject();
            String tag = null;
            String key = null;
            String value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = parser.getText();
                } else if (event == XmlPullParser.TEXT && "value".equals(tag)) {
                    value = parser.getText();
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null) {
                        defaults.put(key, value == null ? "" : value);
                        key = null;
                        value = null;
                    }
                    tag = null;
                }
            }
            g.put(new ConfigContainer(defaults));
            return Tasks.forResult(null);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    /**
     * Fetches and activates on a background thread. Fails when no URL is set, the server cannot be
     * reached or does not answer 200 with a JSON object.
     */
    public Task<Boolean> fetchAndActivate() {
        return Tasks.call(executor, this::fetchAndActivateBlocking);
    }

    private Boolean fetchAndActivateBlocking() throws Exception {
        String url = System.getProperty("remoteconfig.url");
        if (url == null || url.isEmpty()) {
            throw new IOException("remoteconfig.url is not set");
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        int timeout = (int) (settings.fetchTimeoutSeconds * 1000);
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        JSONObject fetched;
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("Fetch failed: HTTP " + connection.getResponseCode());
            }
            fetched = new JSONObject(new String(read(connection.getInputStream()), StandardCharsets.UTF_8));
        } finally {
            connection.disconnect();
        }
        JSONObject configs = new JSONObject();
        for (Iterator<String> keys = fetched.keys(); keys.hasNext(); ) {
            String key = keys.next();
            configs.put(key, String.valueOf(fetched.get(key)));
        }
        f.put(new ConfigContainer(configs));
        try (OutputStream out = new FileOutputStream(activatedFile())) {
            out.write(configs.toString().getBytes(StandardCharsets.UTF_8));
        }
        // This always resolves true; the library resolves false when the fetched values were
        // already activated.
        return true;
    }

    /**
     * True for "true", "1", "yes", "on" (any case); false otherwise or when absent.
     */
    public boolean getBoolean(String key) {
        // The library also takes "t" and "y" as true. There, an activated value that is neither
        // true nor false falls back to the default; here it gives false.
        String value = getString(key).trim().toLowerCase();
        return value.equals("true") || value.equals("1") || value.equals("yes") || value.equals("on");
    }

    /**
     * 0 when absent or not a whole number.
     */
    public long getLong(String key) {
        try {
            // A non-numeric activated value gives 0 here; the library skips it and tries the
            // default instead.
            return Long.parseLong(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /**
     * "" when absent.
     */
    public String getString(String key) {
        JSONObject activated = configs(f);
        if (activated != null && activated.has(key)) {
            return activated.optString(key);
        }
        JSONObject defaults = configs(g);
        if (defaults != null && defaults.has(key)) {
            return defaults.optString(key);
        }
        return "";
    }

    /**
     * Its source is VALUE_SOURCE_REMOTE for an activated value, VALUE_SOURCE_DEFAULT for a default,
     * VALUE_SOURCE_STATIC when absent.
     */
    public FirebaseRemoteConfigValue getValue(String key) {
        JSONObject activated = configs(f);
        if (activated != null && activated.has(key)) {
            return new FirebaseRemoteConfigValue(VALUE_SOURCE_REMOTE);
        }
        JSONObject defaults = configs(g);
        if (defaults != null && defaults.has(key)) {
            return new FirebaseRemoteConfigValue(VALUE_SOURCE_DEFAULT);
        }
        return new FirebaseRemoteConfigValue(VALUE_SOURCE_STATIC);
    }

    private static JSONObject configs(ConfigCacheClient cache) {
        ConfigContainer container = cache.getBlocking();
        return container == null ? null : container.getConfigs();
    }

    private File activatedFile() {
        return new File(context.getFilesDir(), "frc_activated.json");
    }

    private static byte[] read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
