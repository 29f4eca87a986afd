package app.config;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.util.DataCheckUtils;

/**
 * Holds configuration values in a concurrent map. Defaults are copied in once when the holder is
 * built.
 */
public final class ConfigHolder {

    private final ConcurrentHashMap<String, Object> values = new ConcurrentHashMap<String, Object>();

    public ConfigHolder(Map<String, Object> defaultValues){
        if (DataCheckUtils.isNotEmpty(defaultValues)){
            // putAll copies the entries, so later changes to the caller's map are not seen here.
            // ConcurrentHashMap rejects null keys and values, so a null in the defaults throws.
            values.putAll(defaultValues);
        }
    }

    /**
     * The value under key, or null.
     */
    public Object getValue(String key) {
        return values.get(key);
    }

    /**
     * Replaces the value under key. Null keys and values are rejected, as in the defaults.
     */
    public void setValue(String key, Object value) {
        values.put(key, value);
    }

}
