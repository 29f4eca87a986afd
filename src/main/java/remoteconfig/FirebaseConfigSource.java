/*
 * Implements ConfigStore by passing every read to the static Firebase helper, so reads give the
 * helper's fallbacks until it is ready. The placeholder maps come from the parent class, which
 * reads them through getJsonObject here.
 */
package remoteconfig;

import org.json.JSONArray;
import org.json.JSONObject;

public class FirebaseConfigSource extends AbstractConfigSource {
    @Override
    public boolean hasKey(String key) {
        return FirebaseRemoteConfigHelper.isKeyAvailable(key);
    }

    @Override
    public JSONArray getJsonArray(String key) {
        return FirebaseRemoteConfigHelper.getJsonArray(key);
    }

    @Override
    public boolean getBoolean(String key) {
        return FirebaseRemoteConfigHelper.getBoolean(key);
    }

    @Override
    public long getLong(String key) {
        return FirebaseRemoteConfigHelper.getLong(key);
    }

    @Override
    public void refresh() {
        FirebaseRemoteConfigHelper.refreshListener();
    }

    @Override
    public void fetch() {
        FirebaseRemoteConfigHelper.noOp();
    }

    @Override
    public String getString(String key) {
        return FirebaseRemoteConfigHelper.getString(key);
    }

    @Override
    public String getNamespace() {
        // The namespace is the number stored under com_VersionId, as text; it reads "0" before the
        // helper is ready or when that key is absent.
        return String.valueOf(FirebaseRemoteConfigHelper.getVersionId());
    }

    @Override
    public JSONObject getJsonObject(String key) {
        return FirebaseRemoteConfigHelper.getJsonObject(key);
    }

    @Override
    public String getConfigId() {
        return "";
    }
}
