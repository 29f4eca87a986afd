/*
 * Reads typed config values from the ConfigStore that setup installs. Each read checks readiness,
 * then resolveString tries a condition value and, failing that, a key variant picked by
 * ConfigKeyResolver against the store, and the value parser turns the string into the requested
 * type. Parsed arrays and objects are cached per key until clearCaches. Setup must run once before
 * reads; until then every reader logs and returns the caller's default.
 */
package remoteconfig;

import android.text.TextUtils;

import app.core.AppContext;
import app.core.TagLogger;
import app.tracker.EasyTracker;
import app.util2.LocaleUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteConfigController extends AbstractRemoteConfig {
    private static final TagLogger log2 = TagLogger.forTag(TagLogger.decode("250E1C010D021B081B0A273009100E082C0B311304080303012D"));
    /**
     * Parsed arrays keyed by ConfigKey.toString(); entries stay until clearCaches runs.
     */
    private final Map<String, JsonStringList> arrayCache = new HashMap<>();
    private JsonConfigReader jsonReader;
    /**
     * Lets the key resolver test candidate names against the store; source is read at call time,
     * so the store installed by the latest setup is the one checked.
     */
    private final ConfigKeyResolver.KeyAvailabilityChecker keyChecker = new ConfigKeyResolver.KeyAvailabilityChecker() {
        @Override
        public boolean isKeyPresent(String key) {
            return RemoteConfigController.this.source.hasKey(key);
        }
    };
    /**
     * Parsed objects, with the same key and lifetime as arrayCache.
     */
    private final Map<String, ConfigObject> objectCache = new HashMap<>();
    private volatile ConfigKeyResolver keyResolver;
    private volatile boolean initialized = false;
    private volatile RemoteConfigConditionProcessor conditionProcessor;
    private ConfigSettings settings;
    private volatile ConfigStore source;
    private volatile ConfigValueParser valueParser;

    /**
     * Walks keyPath from index i through nested objects and reads the last element as a string.
     * Example: for a.b.c started at i 1 on a's object, it gets object b, then string c from b; any
     * missing step gives null, and paths shorter than two give null.
     */
    private String findNested(ConfigObject configObject, String[] keyPath, int i) {
        if (keyPath.length < 2) {
            return null;
        }
        if (i >= keyPath.length) {
            return null;
        }
        if (i == keyPath.length - 1) {
            return configObject.getString(keyPath[i], null);
        }
        ConfigObject object = configObject.getObject(keyPath[i]);
        if (object == null) {
            return null;
        }
        return findNested(object, keyPath, i + 1);
    }

    /**
     * A condition value takes priority; an empty condition key or empty condition value falls back
     * to the resolved key in the store. Null means no key resolved; the store's string is
     * otherwise returned as is, and callers treat an empty one as missing.
     */
    private String resolveString(ConfigKey configKey) {
        String conditionValue;
        String conditionKey = this.conditionProcessor.getConditionKey(configKey);
        if (!TextUtils.isEmpty(conditionKey)) {
            conditionValue = this.conditionProcessor.getString(conditionKey);
        } else {
            conditionValue = null;
        }
        if (TextUtils.isEmpty(conditionValue)) {
            // The test flag is read on each call, so toggling it takes effect on the next read.
            String resolvedKey = this.keyResolver.resolve(configKey, ConfigPrefs.isTestEnabled(AppContext.getContext()));
            if (TextUtils.isEmpty(resolvedKey)) {
                return null;
            }
            return this.source.getString(resolvedKey);
        }
        return conditionValue;
    }

    /**
     * Condition placeholders go to both condition processors and plain placeholders to the value
     * parser; called from setup and again after each reset so the refreshed store's maps are
     * applied.
     */
    public void applyPlaceholders() {
        Map<String, String> conditionPlaceholders = this.source.getConditionPlaceholders();
        this.conditionProcessor.setSubstitutions(conditionPlaceholders);
        this.valueParser.setPlaceholders(this.source.getPlaceholders());
        this.jsonReader.addPlaceholders(conditionPlaceholders);
    }

    @Override
    public boolean readBoolean(ConfigKey key, boolean defaultValue) {
        if (!isReady()) {
            log2.warn("getBoolean. RemoteConfigController is not ready, return default. Key: " + key + ", defaultValue: " + defaultValue);
            return defaultValue;
        }
        String resolveString = resolveString(key);
        if (TextUtils.isEmpty(resolveString)) {
            return defaultValue;
        }
        return this.valueParser.getBoolean(resolveString, defaultValue);
    }

    @Override
    public JsonStringList readStringList(ConfigKey key, JsonStringList defaultValue) {
        if (!isReady()) {
            log2.warn("getJsonArray. RemoteConfigController is not ready, return default");
            return defaultValue;
        }
        String resolveString = resolveString(key);
        if (TextUtils.isEmpty(resolveString)) {
            log2.warn("getJsonArray. json array str is null");
            return defaultValue;
        }
        String keyString = key.toString();
        // The cache is checked only after resolution, so a key whose value is now empty gives the
        // default even if an older parse is cached.
        if (this.arrayCache.containsKey(keyString)) {
            log2.info("getJsonArray. get from cache");
            return this.arrayCache.get(keyString);
        }
        JSONArray jsonArray;
        try {
            jsonArray = new JSONArray(resolveString);
        } catch (JSONException e) {
            // A value that fails to parse is retried after URL decoding as UTF-8, so a
            // percent-encoded array such as %5B%22a%22%5D parses as ["a"].
            try {
                jsonArray = new JSONArray(URLDecoder.decode(resolveString, "UTF-8"));
            } catch (JSONException | UnsupportedEncodingException e2) {
                // The first parse error is logged, not the decode error, and nothing is cached, so
                // the next call tries again.
                log2.logThrowable(e);
                return defaultValue;
            }
        }
        // The list keeps the reader so items inside it resolve with the same rules.
        JsonStringList result = new JsonStringList(jsonArray, this.jsonReader);
        this.arrayCache.put(keyString, result);
        return result;
    }

    @Override
    public ConfigObject readTypedObject(ConfigKey key, ConfigObject defaultValue) {
        if (!isReady()) {
            log2.warn("getRawJSONObject. RemoteConfigController is not ready, return default");
            return defaultValue;
        }
        String resolveString = resolveString(key);
        if (TextUtils.isEmpty(resolveString)) {
            return defaultValue;
        }
        String keyString = key.toString();
        if (this.objectCache.containsKey(keyString)) {
            return this.objectCache.get(keyString);
        }
        JSONObject jsonObject;
        // Uses the same decode fallback and caching rules as readStringList.
        try {
            jsonObject = new JSONObject(resolveString);
        } catch (JSONException e) {
            try {
                jsonObject = new JSONObject(URLDecoder.decode(resolveString, "UTF-8"));
            } catch (JSONException | UnsupportedEncodingException e2) {
                log2.logThrowable(e);
                return defaultValue;
            }
        }
        ConfigObject result = new ConfigObject(jsonObject, this.jsonReader);
        this.objectCache.put(keyString, result);
        return result;
    }

    @Override
    public long readLong(ConfigKey key, long defaultValue) {
        if (isReady()) {
            String resolveString = resolveString(key);
            // Reached when the condition path and the store give no string; the key is resolved
            // again and, if found, the store's own getLong decides the result, so the default is
            // used only when no key resolves.
            if (TextUtils.isEmpty(resolveString)) {
                resolveString = this.keyResolver.resolve(key, ConfigPrefs.isTestEnabled(AppContext.getContext()));
                if (TextUtils.isEmpty(resolveString)) {
                    return defaultValue;
                }
                return this.source.getLong(resolveString);
            }
            return this.valueParser.getLong(resolveString, defaultValue);
        }
        log2.warn("getLong. RemoteConfigController is not ready, return default. Key: " + key + ", defaultValue:" + defaultValue);
        return defaultValue;
    }

    @Override
    protected boolean isFlagEnabled(String key) {
        if (isReady()) {
            return this.source.getBoolean(key);
        }
        log2.warn("getPrimitiveBoolean. RemoteConfigController is not ready, return false. Key: " + key);
        return false;
    }

    @Override
    public String getRegion() {
        // Without settings, the country of the app locale is used.
        if (this.settings == null) {
            return LocaleUtils.getAppLocale().getCountry();
        }
        return this.settings.country;
    }

    @Override
    public String readString(ConfigKey key, String defaultValue) {
        if (!isReady()) {
            log2.warn("getString. RemoteConfigController is not ready, return default. Key: " + key + ", defaultValue:" + defaultValue);
            return defaultValue;
        }
        String resolveString = resolveString(key);
        if (TextUtils.isEmpty(resolveString)) {
            return defaultValue;
        }
        return this.valueParser.getString(resolveString, defaultValue);
    }

    @Override
    public String[] readStringArray(ConfigKey key, String[] defaultValue) {
        if (!isReady()) {
            log2.warn("getStringArray. RemoteConfigController is not ready, return default. Key: " + key);
            return defaultValue;
        }
        // Goes through readStringList, so the result is cached. Missing or unparseable arrays give the
        // default.
        JsonStringList arrayContainer = readStringList(key, null);
        if (arrayContainer == null) {
            return defaultValue;
        }
        return this.valueParser.getStringArray(arrayContainer.getJsonArray(), defaultValue);
    }

    /**
     * The next typed read parses again from the store.
     */
    public void clearCaches() {
        this.objectCache.clear();
        this.arrayCache.clear();
        if (this.source != null) {
            this.source.fetch();
        }
    }

    /**
     * Returns the store's namespace, which for the Firebase store is the com_VersionId number as
     * text.
     */
    public String getVersionId() {
        if (isReady()) {
            return this.source.getNamespace();
        }
        log2.warn("getVersionId. RemoteConfigController is not ready, return default");
        return null;
    }

    /**
     * The parser, condition processor and reader must exist before applyPlaceholders uses them,
     * and initialized is set last so readers keep returning defaults until every field is in
     * place.
     */
    protected void setup(ConfigStore configStore, ConfigValueParser configValueParser, ConfigSettings configSettings) {
        this.settings = configSettings;
        this.source = configStore;
        this.valueParser = configValueParser;
        this.keyResolver = new ConfigKeyResolver(this.keyChecker);
        this.conditionProcessor = new RemoteConfigConditionProcessor(configSettings);
        this.conditionProcessor.setSource(new RemoteConfigConditionProcessor.ConditionSource() {
            @Override
            public boolean hasKey(String key) {
                return RemoteConfigController.this.source.hasKey(key);
            }

            @Override
            public JSONArray getJsonArray(String key) {
                return RemoteConfigController.this.source.getJsonArray(key);
            }
        });
        this.jsonReader = new JsonConfigReader(this.valueParser, configSettings);
        this.valueParser.setEmptyValue(configStore.getConfigId());
        applyPlaceholders();
        // The first-init time is written only when none is stored, so later setups keep the
        // original value.
        if (ConfigPrefs.getFirstInitTime(AppContext.getContext()) <= 0) {
            ConfigPrefs.setFirstInitTime(AppContext.getContext(), System.currentTimeMillis());
        }
        this.initialized = true;
    }

    public boolean isReady() {
        return this.initialized;
    }

    public void refreshFromServer() {
        if (isReady()) {
            this.source.refresh();
        } else {
            log2.error("Not ready. Skip refreshFromServer");
        }
    }

    public void sendEventKeys() {
        // Each entry of com_SendEventKeys becomes one tracker event named key-value.
        String[] eventKeys = getStringArray("com_SendEventKeys", null);
        if (eventKeys == null || eventKeys.length <= 0) {
            log2.info("No Event for KeyValues to send");
            return;
        }
        for (String eventKey : eventKeys) {
            String eventValue;
            // Dotted entries are paths: the first segment names a top-level object and the rest
            // are walked by findNested. Example: promo.title sends promo.title-<title inside
            // promo>, or promo.title-null when promo is missing.
            if (eventKey.contains(".")) {
                String[] split = eventKey.split("\\.");
                // split drops trailing empty strings, so an entry such as "a." yields one part and
                // is skipped.
                if (split.length < 2) {
                    continue;
                } else {
                    ConfigObject typedObject = getTypedObject(split[0], null);
                    if (typedObject != null) {
                        eventValue = findNested(typedObject, split, 1);
                    } else {
                        eventValue = "null";
                    }
                }
            } else {
                eventValue = getString(eventKey, "null");
            }
            EasyTracker.getInstance().sendEvent(eventKey + "-" + eventValue, null);
        }
    }
}
