/*
 * Process-wide singleton that turns a received push into an intent broadcast, carrying the data as
 * a JSON string plus the push id.
 */
package push;

import android.content.Context;
import android.content.Intent;

import app.core.TagLogger;

import org.json.JSONObject;

/**
 * Hands an incoming push on to the app's ThPushBroadcastReceiver as the RECEIVE broadcast.
 */
public class PushBroadcaster {

    private static final TagLogger logger = TagLogger.forTag("EventLogger");
    private static volatile PushBroadcaster instance;
    private final Context appContext;

    private PushBroadcaster(Context context) {
        // Keeps the application context, so the singleton does not hold on to whichever context
        // first created it.
        appContext = context.getApplicationContext();
    }

    public static PushBroadcaster getInstance(Context context) {
        // Double-checked locking: the volatile field lets later calls skip the lock, and the
        // second check stops two threads from creating two instances.
        if (instance == null) {
            synchronized (PushBroadcaster.class) {
                if (instance == null) {
                    instance = new PushBroadcaster(context);
                }
            }
        }
        return instance;
    }

    /**
     * A push without data is not handed on. The broadcast goes to this app's own package only.
     */
    public boolean handlePush(String pushId, String time, String channel, JSONObject data) {
        logger.info("handlePush, pushId: " + pushId + ", time: " + time + ", channel: " + channel);
        // Returns false without broadcasting. true means only that the broadcast was sent, not
        // that a receiver handled it.
        if (data == null) {
            return false;
        }
        Intent intent = new Intent("com.welvelix.push.intent.RECEIVE");
        intent.setPackage(appContext.getPackageName());
        intent.putExtra("com.welvelix.push.Data", data.toString());
        intent.putExtra("push_id", pushId);
        appContext.sendBroadcast(intent);
        return true;
    }
}
