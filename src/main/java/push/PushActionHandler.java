/*
 * Callback contract for a push being received, with JSON extras, or dismissed, with Bundle extras;
 * each call returns a boolean.
 */
package push;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;

public interface PushActionHandler {

    boolean onPushReceive(Context context, String pushId, String actionId, JSONObject actionExtraJson);

    boolean onPushDismiss(Context context, String pushId, String actionId, Bundle actionExtras);
}
