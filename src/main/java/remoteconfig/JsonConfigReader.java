/*
 * Resolves keys inside a JSON object the way the controller resolves top-level keys: a condition
 * value first, then a key variant chosen by language and country, with test-mode variants when
 * enabled. Each typed getter goes through findValue and converts the raw value, giving the
 * caller's default or null when nothing matches.
 */
package remoteconfig;

import android.text.TextUtils;

import app.core.AppContext;
import app.core.TagLogger;
import app.util2.LocaleUtils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonConfigReader {
  private final String language;
  private final TagLogger log = TagLogger.forTag("ThJSONObjectReader");
  private final RemoteConfigConditionProcessor conditionProcessor;
  private final ConfigSettings settings;
  private final ConfigValueParser valueParser;

  public JsonConfigReader(ConfigValueParser valueParser, ConfigSettings settings) {
    this.settings = settings;
    this.valueParser = valueParser;
    // The language is read once, lower-cased, when the reader is built, so a later locale change
    // does not reach this reader.
    this.language = LocaleUtils.getAppLocale().getLanguage().toLowerCase();
    this.conditionProcessor = new RemoteConfigConditionProcessor(settings);
  }

  public Object getRawValue(JSONObject json, String key) {
    return findValue(json, new String[]{key});
  }

  public Object findValue(final JSONObject configJson, String[] keys) {
    Object obj = null;
    if (configJson == null) {
      return null;
    }
    // The condition processor is pointed at this object on each call, so conditions are looked up
    // only among this object's own keys.
    if (this.conditionProcessor.isEnabled()) {
      this.conditionProcessor.setSource(new RemoteConfigConditionProcessor.ConditionSource() {
        @Override
        public boolean hasKey(String key) {
          return configJson.has(key);
        }

        @Override
        public JSONArray getJsonArray(String key) {
          return configJson.optJSONArray(key);
        }
      });
      String condition = this.conditionProcessor.getConditionKey(new ConfigKey(null, keys, null));
      if (!TextUtils.isEmpty(condition)) {
        // A condition result wins; key resolution below runs only when it is null.
        obj = this.conditionProcessor.getObject(condition);
      }
    }
    if (obj == null) {
      // Limits key resolution to names this object actually contains.
      ConfigKeyResolver.KeyAvailabilityChecker keyChecker = new ConfigKeyResolver.KeyAvailabilityChecker() {
        @Override
        public boolean isKeyPresent(String key) {
          return configJson.has(key);
        }
      };
      // The plain key is used when region postfixes are disabled and the object does not enable them
      String resolvedKey = ConfigKeyResolver.resolveKey(
          RemoteConfigManager2.getInstance().isLanguageRegionPostfixDisabled() && !configJson.optBoolean("LanguageRegionPostfixEnabled")
              ? new ConfigKey(null, keys)
              : new RegionalConfigKey(null, keys, this.language, this.settings.country),
          keyChecker, false, ConfigPrefs.isTestEnabled(AppContext.getContext()));
      // An empty resolved key means no variant exists, so obj stays null and callers fall back to
      // their defaults.
      if (!TextUtils.isEmpty(resolvedKey)) {
        obj = configJson.opt(resolvedKey);
      }
    }
    return obj;
  }

  public boolean getBoolean(JSONObject json, String key, boolean defaultValue) {
    // Goes through the string form, so the value parser decides what counts as true; a missing key
    // passes null to it.
    return this.valueParser.getBoolean(getString(json, key, null), defaultValue);
  }

  public ConfigObject getChild(JSONObject json, String key) {
    JSONObject child = getJsonObject(json, key);
    // Non-object values and missing keys both give null rather than a wrapper.
    return child == null ? null : new ConfigObject(child, this);
  }

  public ConfigValueParser getValueParser() {
    return this.valueParser;
  }

  public JSONObject getJsonObject(JSONObject json, String key) {
    Object rawValue = getRawValue(json, key);
    if (rawValue instanceof JSONObject) {
      return (JSONObject) rawValue;
    }
    return null;
  }

  public String getString(JSONObject json, String key, String defaultValue) {
    // A raw value that JsonStrings turns into null, including a missing key, gives the default.
    String value = JsonStrings.asString(getRawValue(json, key));
    return value != null ? value : defaultValue;
  }

  public void addPlaceholders(Map<String, String> map) {
    // Gives this reader's condition processor the same substitutions the controller uses.
    this.conditionProcessor.setSubstitutions(map);
  }
}
