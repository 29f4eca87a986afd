/*
 * Abstracts a key-value configuration source with typed getters, presence checks, fetch and
 * refresh triggers, placeholder maps, and namespace and config identifiers.
 */
package remoteconfig;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public interface ConfigStore
{
	String getString(String key);
	long getLong(String key);
	boolean getBoolean(String key);
	JSONObject getJsonObject(String key);
	JSONArray getJsonArray(String key);
	boolean hasKey(String key);
	void fetch();
	void refresh();
	Map<String, String> getConditionPlaceholders();
	Map<String, String> getPlaceholders();
	String getNamespace();
	String getConfigId();
}
