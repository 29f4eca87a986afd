/*
 * Checks an incoming push and forwards its action_info object to CollageNotifier. Any exception
 * raised while parsing or showing is logged instead of thrown.
 */
package app.notification;

import app.core.TagLogger;

import android.text.TextUtils;

import org.json.JSONObject;

public class PushDataParser {
    private static final TagLogger logger =
            TagLogger.forTag(TagLogger.decode("371A1C0C1108020E0906073E131F08012C0B311304080303012D"));
    private PushDataParser() {
    }

    private void dispatchAction(String pushId, String action, JSONObject data) {
        // optJSONObject gives null when the key is missing or is not an object, and showCollage
        // then returns without showing anything.
        JSONObject actionInfo = data.optJSONObject("action_info");
        CollageNotifier.getInstance().showCollage(pushId,action,actionInfo);
    }

    public static PushDataParser getInstance() {
        // Each call returns a new instance, since the parser holds no state.
        return new PushDataParser();
    }

    public void parse(String pushId, String action, JSONObject data) {
        try {
            if (data == null || TextUtils.isEmpty(action)) {
                return;
            }

            logger.error("Parse data:" + data);
            dispatchAction(pushId, action, data);
        } catch (Exception e) {
            logger.logError("Parse json data failed", e);
        }
    }


}
