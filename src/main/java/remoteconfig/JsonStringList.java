package remoteconfig;

import org.json.JSONArray;

/**
 * Resolves each element through the provider's store on every read. The underlying array is kept
 * as given.
 */
public class JsonStringList {
    private JSONArray jsonArray;

    private JsonConfigReader resolver;


    public JsonStringList(JSONArray jsonArray, JsonConfigReader resolver) {
        this.jsonArray = jsonArray;
        this.resolver = resolver;
    }

    public JSONArray getJsonArray() {
        return jsonArray;
    }

    public String getString(int index) {
        // optString does not throw for an index that is out of range.
        String rawString = jsonArray.optString(index);
        return resolver.getStore().getString(rawString, "");
    }

    public int length() {
        return jsonArray.length();
    }

    @Override
    public String toString() {
        return jsonArray.toString();
    }
}
