/*
 * Logs a dismissal and sends a push_custom_dismiss tracking event carrying the push id.
 */
package push;

import app.core.TagLogger;
import app.tracker.EasyTracker;

public class PushTracker {

    private static final TagLogger logger = TagLogger.forTag("PushTrackHelper");

    public static void trackDismiss(String pushId) {
        logger.info("==> track push notification dismiss action, pushId: " + pushId);

        EasyTracker.getInstance().sendEvent("push_custom_dismiss", new EasyTracker.EventParams()
                .putString("push_id", pushId)
                .toMap());
    }

}
