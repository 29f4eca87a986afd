/*
 * Wraps one JSON object together with the reader that resolves keys inside it, so each lookup goes
 * through the reader's condition and region rules rather than plain JSON access, and child objects
 * come back wrapped with the same reader.
 */
package remoteconfig;

import org.json.JSONObject;

public class ConfigObject {
  private final JsonConfigReader reader;
  private final JSONObject json;

  public ConfigObject(JSONObject json, JsonConfigReader reader) {
    this.json = json;
    this.reader = reader;
  }

  public boolean getBoolean(String key, boolean defaultValue) {
    return this.reader.getBoolean(this.json, key, defaultValue);
  }

  public ConfigObject getObject(String key) {
    return this.reader.getChild(this.json, key);
  }

  public String getString(String key, String defaultValue) {
    return this.reader.getString(this.json, key, defaultValue);
  }

  @Override
  public String toString() {
    return this.json.toString();
  }
}
