/*
 * Builds the PendingIntents used when a notification is tapped. One delegates to
 * PushDismissIntentFactory. The other opens MainActivity with the action, the push id, an optional
 * extras bundle and a fixed "Notification" source marker.
 */
package app.notification;

import ai.photo.art.style.avatar.cartoon.MainActivity;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import push.PushDismissIntentFactory;

import java.util.Random;

public class PendingIntentFactory {
    public static PendingIntent createNotificationPendingIntent(Context context, String pushId,
                                                                String action, Bundle bundle) {
        return PushDismissIntentFactory.getInstance().createDismissIntent(context,
                pushId, action, bundle);
    }

    public static PendingIntent createMainPendingIntent(Context context, String pushId, String action,
                                                        Bundle bundle) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction(action);

        intent.putExtra("push_id", pushId);
        if (bundle != null) {
            intent.putExtra("intent_action_extras", bundle);
        }

        intent.putExtra("source", "Notification");

        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // FLAG_IMMUTABLE exists only from API 23, so older devices get just FLAG_UPDATE_CURRENT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags = flags | PendingIntent.FLAG_IMMUTABLE;
        }

        // A random request code keeps each PendingIntent distinct, so that FLAG_UPDATE_CURRENT
        // does not overwrite extras of an earlier intent with the same action.
        return PendingIntent.getActivity(context, new Random().nextInt(),
                intent, flags);
    }

}
