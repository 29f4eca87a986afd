/*
 * Receives FCM messages, reads four string fields from the data map, parses the "data" field as
 * JSON and passes the results to PushBroadcaster, and stores each new token in PushPrefs. A
 * message with no "data" field is still passed on with a null JSON object, while unparsable data
 * is logged and dropped.
 */
package com.welvelix.common.push.service;

import app.core.TagLogger;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import push.PushPrefs;
import push.PushBroadcaster;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Forwards the FCM data payload's push_id, time, channel and parsed data to PushBroadcaster.
 */
public class PushFirebaseMessagingService extends FirebaseMessagingService {

    private static final TagLogger logger = TagLogger.forTag("PushFirebaseMessagingService");

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        logger.info("PushFCM : onMessageReceived");
        Map<String, String> data = remoteMessage.getData();
        // Map.get returns null for any missing key, so each of these four values may be null when
        // passed on.
        String pushId = data.get("push_id");
        String time = data.get("time");
        String value = data.get("data");
        String channel = data.get("channel");

        JSONObject jsonObject = null;
        if (value != null) {
            try {
                jsonObject = new JSONObject(value);
            } catch (JSONException e) {
                logger.logError("PushFCM : Ignoring push because of JSON exception while processing: " + value, e);
                return;
            }
        }

        // The result is only logged; a failed push is not retried here.
        if (PushBroadcaster.getInstance(this).handlePush(pushId, time, channel, jsonObject)) {
            logger.info("handlePush success");
        } else {
            logger.info("handlePush failure");
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        logger.info("onNewToken enter");
        // Each refreshed token is saved in PushPrefs as soon as it is delivered.
        PushPrefs.setFirebaseToken(this, token);
    }
}
