/*
 * Supplies the two placeholder maps that every config source shares, reading each as a JSON object
 * from the store and flattening it into string pairs; subclasses provide getJsonObject and the
 * rest of ConfigStore.
 */
package remoteconfig;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public abstract class AbstractConfigSource implements ConfigStore {
    private Map<String, String> loadMap(String configKey) {
        JSONObject json = getJsonObject(configKey);
        if (json == null) {
            return null;
        }
        Map<String, String> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, json.optString(key));
        }
        // An object with no keys also gives null, so callers see the same result for a missing map
        // and an empty one.
        return map.size() > 0 ? map : null;
    }

    @Override
    public Map<String, String> getConditionPlaceholders() {
        return loadMap("com_ConditionPlaceholders");
    }

    @Override
    public Map<String, String> getPlaceholders() {
        return loadMap("com_Placeholders");
    }
}
