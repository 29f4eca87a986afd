/*
 * Builds broadcast PendingIntents that fire when a push notification is dismissed, carrying the
 * push id, action id and optional extras. A lazily created singleton is reached through
 * getInstance, and the public method forwards to the private builder.
 */
package push;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import java.util.Random;

public class PushDismissIntentFactory {

    PushDismissIntentFactory() {
    }

    private PendingIntent buildDismissIntent(Context context, String pushId, String actionId, Bundle extra) {
        Intent dismissIntent = new Intent("com.welvelix.push.intent.DELETE");
        dismissIntent.putExtra("push_id", pushId);
        dismissIntent.putExtra("intent_action_type", actionId);
        if (extra != null) {
            dismissIntent.putExtra("intent_action_extras", extra);
        }

        // Setting the package makes the broadcast explicit, so only receivers in this app get it.
        dismissIntent.setPackage(context.getPackageName());

        // A random request code keeps intents distinct, so FLAG_UPDATE_CURRENT does not replace
        // another notification's extras; FLAG_IMMUTABLE exists only from API 23 (M).
        return PendingIntent.getBroadcast(context, new Random().nextInt(), dismissIntent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? (PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE) : PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PushDismissIntentFactory getInstance() {
        return Holder.INSTANCE;
    }

    public PendingIntent createDismissIntent(Context context, String pushId, String actionId,
                                             Bundle extra) {
        return buildDismissIntent(context, pushId, actionId, extra);
    }

    /**
     * The JVM creates INSTANCE on the first getInstance call, thread-safely and without locks.
     */
    private static class Holder {
        private static final PushDismissIntentFactory INSTANCE = new PushDismissIntentFactory();
    }
}
