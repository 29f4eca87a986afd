/*
 * Static validators that return whether an argument is acceptable and write an error to the
 * Android log when it is not.
 */
package app.util;

import android.util.Log;

import org.json.JSONObject;

/**
 * Argument checks of the SDK's public calls. Each logs why it refuses.
 */
public final class CheckUtils {

    private static final String TAG = "SolarEngineSDK.CheckUtils";

    private CheckUtils() {
    }

    public static boolean checkInitialized(boolean initialized) {
        if (!initialized) {
            Log.e(TAG, "SDK is not initialized");
        }
        // Returns the flag itself, so the check can guard a call inline.
        return initialized;
    }

    public static boolean checkId(String id) {
        // Null and "" both fail, while an id made only of spaces passes.
        if (DataCheckUtils.isEmpty(id)) {
            Log.e(TAG, "id must not be empty");
            return false;
        }
        return true;
    }

    public static boolean checkProperties(JSONObject properties) {
        if (properties == null) {
            Log.e(TAG, "properties must not be null");
            return false;
        }
        return true;
    }
}
