/*
 * Handles push callbacks by passing received JSON to PushDataParser, and accepts dismissals
 * without further work.
 */
package app.notification;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONObject;

public class PushActionHandler implements push.PushActionHandler {

    @Override
    public boolean onPushReceive(Context context, String fromNotificationPushId, String action, JSONObject json) {
        String pushId = fromNotificationPushId;
        // A null or empty id becomes "NONE", so later steps always get a non-empty push id.
        if (TextUtils.isEmpty(fromNotificationPushId)) {
            pushId = "NONE";
        }
        PushDataParser.getInstance().parse(pushId, action, json);

        return true;
    }

    @Override
    public boolean onPushDismiss(Context context, String pushId, String action, Bundle bundle) {
        return true;
    }
}
