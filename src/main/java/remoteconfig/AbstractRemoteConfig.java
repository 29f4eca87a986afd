/*
 * Reads remote configuration values by plain string name: each public getter wraps the name in a
 * ConfigKey and passes it to the matching abstract read method, which a subclass implements
 * against its own store. A flag read through isFlagEnabled decides on every call whether the key
 * also carries locale and region postfixes, so switching the flag changes how later lookups
 * resolve without rebuilding anything.
 */
package remoteconfig;

import app.core.TagLogger;
import app.util2.LocaleUtils;

public abstract class AbstractRemoteConfig
{
    private static final TagLogger log = TagLogger.forTag(TagLogger.decode("350A020B2B02350801090D382419091B1D0B330B1315"));

    /**
     * Takes a raw string rather than a ConfigKey, so the postfix check in buildKey can read its
     * flag without building a key and calling itself again.
     */
    protected abstract boolean isFlagEnabled(String key);

    public abstract boolean readBoolean(ConfigKey key, boolean defaultValue);

    public abstract JsonStringList readStringList(ConfigKey key, JsonStringList defaultValue);

    public abstract ConfigObject readTypedObject(ConfigKey key, ConfigObject defaultValue);

    public abstract long readLong(ConfigKey key, long defaultValue);

    public abstract String getRegion();

    public abstract String readString(ConfigKey key, String defaultValue);

    public abstract String[] readStringArray(ConfigKey key, String[] defaultValue);

    private ConfigKey createKey(String key)
    {
        // The prefix is null and the name is the only segment, so a resolver can only try this one
        // name, with or without postfixes.
        return buildKey(null, new String[] { key });
    }

    /**
     * When isLanguageRegionPostfixDisabled() returns true the key has no postfix. Otherwise it carries
     * language_region, language and region postfixes from the app locale and getRegion().
     */
    private ConfigKey buildKey(String prefix, String[] segments)
    {
        if(isLanguageRegionPostfixDisabled())
        {
            return new ConfigKey(prefix, segments);
        }
        else
        {
            return new RegionalConfigKey(prefix, segments, LocaleUtils.getAppLocale().getLanguage(), getRegion());
        }
    }

    public boolean getBoolean(String key, boolean defaultValue)
    {
        return readBoolean(createKey(key), defaultValue);
    }

    public JsonStringList getStringList(String key, JsonStringList defaultValue)
    {
        return readStringList(createKey(key), defaultValue);
    }

    public ConfigObject getTypedObject(String key, ConfigObject defaultValue)
    {
        return readTypedObject(createKey(key), defaultValue);
    }

    public long getLong(String key, long defaultValue)
    {
        return readLong(createKey(key), defaultValue);
    }

    public String getString(String key, String defaultValue)
    {
        return readString(createKey(key), defaultValue);
    }

    public String[] getStringArray(String key, String[] defaultValue)
    {
        return readStringArray(createKey(key), defaultValue);
    }

    public boolean isLanguageRegionPostfixDisabled()
    {
        return isFlagEnabled("com_LanguageRegionPostfixDisabled");
    }
}
