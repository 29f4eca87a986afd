package app.notification;

import app.core.TagLogger;

import android.text.TextUtils;

import org.json.JSONObject;

public class PushDataParser {
    private static final TagLogger logger =
            TagLogger.forTag(TagLogger.decode("371A1C0C1108020E0906073E131F08012C0B311304080303012D"));
    private PushDataParser() {
    }

    private void dispatchAction(String pushId, String action, JSONObject actionInfo) {
        JSONObject action_info = actionInfo.optJSONObject("action_info");
        CollageNotifier.getInstance().showCollage(pushId,action,action_info);
    }

    /**
     * Not a singleton: every call builds a new parser, which holds no state.
     */
    public static PushDataParser getInstance() {
        return new PushDataParser();
    }

    public void parse(String pushId, String action, JSONObject actionInfo) {
        try {
            // Both a JSON object and a non-empty action are required, or nothing is shown.
            if (actionInfo == null || TextUtils.isEmpty(action)) {
                return;
            }

            logger.error("Parse data:" + actionInfo);
            dispatchAction(pushId, action, actionInfo);
        } catch (Exception e) {
            logger.logError("Parse json data failed", e);
        }
    }


}
