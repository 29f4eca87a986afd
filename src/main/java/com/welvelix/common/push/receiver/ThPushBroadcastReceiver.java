/*
 * Handles two push broadcast actions, dismissal and receipt, and forwards each to the handler of
 * the PushManager singleton, returning early when PushManager is not initialized. The dismiss path
 * reads the message id and action type from intent extras, normalizes missing values to "NONE",
 * calls the handler and then tracks the dismissal. The receive path parses a JSON data string,
 * picks the action from up to three keys, calls the handler and sends a receive event. It also
 * sends a skip event when the handler reports the push as not handled. Malformed JSON is logged,
 * and nothing is dispatched or tracked for it.
 */
package com.welvelix.common.push.receiver;

import app.core.TagLogger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import push.PushManager;
import push.PushTracker;

import app.tracker.EasyTracker;

import org.json.JSONException;
import org.json.JSONObject;

public class ThPushBroadcastReceiver extends BroadcastReceiver {

    private static final TagLogger logger = TagLogger.forTag("ThPushBroadcastReceiver");

    /**
     * Only null maps to "NONE"; an empty extra is returned unchanged.
     */
    private String getActionType(Intent intent) {
        String actionType = intent.getStringExtra("intent_action_type");
        if (actionType == null) {
            return "NONE";
        }
        return actionType;
    }

    /**
     * Returns the first non-empty value among the configured key, "action" and "action_type",
     * because optString gives "" for a missing key; for {"action_type":"open"} with the configured
     * key absent, the result is "open".
     */
    private String getPushAction(Context context, JSONObject jsonObject) {
        String actionType = jsonObject.optString(PushManager.getInstance(context).getActionTypeKey());
        if (TextUtils.isEmpty(actionType)) {
            actionType = jsonObject.optString("action");
        }
        if (TextUtils.isEmpty(actionType)) {
            actionType = jsonObject.optString("action_type");
        }
        if (!TextUtils.isEmpty(actionType)) {
            return actionType;
        } else {
            return "NONE";
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Broadcasts without an action are ignored, as are any actions other than the two below.
        if (action == null) {
            return;
        }

        if (action.equals("com.welvelix.push.intent.DELETE")) {
            handlePushDismiss(context, intent);
        } else if (action.equals("com.welvelix.push.intent.RECEIVE")) {
            handlePushReceive(context, intent);
        }
    }

    private void handlePushDismiss(Context context, Intent intent) {
        logger.info("==> onPushDismiss");
        String messageId = intent.getStringExtra("push_id");
        logger.info("push message id: " + messageId);

        // The raw id is logged above, and the normalized "NONE" is what the handler and tracker
        // receive.
        if (TextUtils.isEmpty(messageId)) {
            messageId = "NONE";
        }

        if (!PushManager.isInitialized()) {
            logger.error("PushManager is not initialized and skip this onPushDismiss, please check the PushManger.init() config");
            return;
        }

        String actionType = getActionType(intent);

        // getBundleExtra returns null when the intent carries no extras bundle, so the handler may
        // receive null.
        PushManager.getInstance(context).getHandler().onPushDismiss(context, messageId, actionType, intent.getBundleExtra("intent_action_extras"));
        PushTracker.trackDismiss(messageId);
    }

    private void handlePushReceive(Context context, Intent intent) {
        logger.info("==> onPushReceive");
        String data = intent.getStringExtra("com.welvelix.push.Data");
        String pushId = intent.getStringExtra("push_id");
        // A missing payload is rejected before the initialization check, so no handler call or
        // event happens.
        if (data == null) {
            logger.error("Can not get push data from intent.");
            return;
        }
        if (!PushManager.isInitialized()) {
            logger.error("PushManager is not initialized and skip this onPushReceive, please check the PushManger.init() config");
            return;
        }
        logger.info("Received push data: " + data);
        logger.info("push message id: " + pushId);

        if (TextUtils.isEmpty(pushId)) {
            pushId = "NONE";
        }

        try {
            JSONObject jsonObject = new JSONObject(data);

            String action = getPushAction(context, jsonObject);
            // The handler's boolean decides only whether the skip event is sent; the receive event
            // is sent in both cases.
            boolean handled = PushManager.getInstance(context).getHandler().onPushReceive(context, pushId, action, jsonObject);
            EasyTracker.getInstance().sendEvent("push_custom_receive",
                    new EasyTracker.EventParams().putString("push_id", pushId).putString("action_type", action)
                            .toMap());

            if (!handled) {
                EasyTracker.getInstance().sendEvent("push_receive_skip", EasyTracker.EventParams.reasonParams(action));
            }
        } catch (JSONException e) {
            logger.logError("Unexpected JSONException when receiving push data: ", e);
        }
    }
}
