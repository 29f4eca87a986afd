package remoteconfig;

import org.json.JSONArray;

/**
 * Resolves each element through the reader's value parser on every read. The underlying array is kept
 * as given.
 */
public class JsonStringList {
    private JSONArray jsonArray;

    private JsonConfigReader reader;


    public JsonStringList(JSONArray jsonArray, JsonConfigReader reader) {
        this.jsonArray = jsonArray;
        this.reader = reader;
    }

    public JSONArray getJsonArray() {
        return jsonArray;
    }

    public String getString(int index) {
        // optString does not throw for an index that is out of range.
        String rawString = jsonArray.optString(index);
        return reader.getValueParser().getString(rawString, "");
    }

    public int length() {
        return jsonArray.length();
    }

    @Override
    public String toString() {
        return jsonArray.toString();
    }
}
