/*
 * Home screen with one button for the upgrade screen and one for feedback, both opened with the
 * scene "Main". On creation it checks the intent that launched it for a push-notification tap.
 * When it finds one, it keeps the action, push id and resource URL in fields that the getters
 * expose; otherwise those stay null.
 */
package ai.photo.art.style.avatar.cartoon;

import android.content.Intent;
import android.os.Bundle;

import app.core.TagLogger;

import com.welvelix.common.activity.ThinkActivity;
import com.welvelix.feedback.ui.activity.FeedbackActivity;

/**
 * Launcher screen: a button per screen that the user opens from the app.
 */
public class MainActivity extends ThinkActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        findViewById(R.id.btn_upgrade).setOnClickListener(v -> UpgradeActivity.start(this, "Main"));
        findViewById(R.id.btn_feedback).setOnClickListener(v -> FeedbackActivity.start(this, "Main"));
        // Runs last in onCreate and examines only the intent the activity was created with.
        receivePushTap(getIntent());
    }

    // A tapped push notification opens this screen.
    private static final TagLogger pushLogger = TagLogger.forTag("MainActivity");
    private String pushAction;
    private String pushId;
    private String pushSourceUrl;

    /**
     * A tap (app.notification.PendingIntentFactory) carries the action action_jump_poster,
     * action_jump_sticker or action_jump_background, push_id, source "Notification" and
     * intent_action_extras with the source_url of the resource to open; other intents are no tap.
     */
    private void receivePushTap(Intent intent) {
        String action = intent == null ? null : intent.getAction();
        // A null intent, or any action not starting with "action_jump_" such as the launcher's,
        // leaves all three fields untouched.
        if (action == null || !action.startsWith("action_jump_")) {
            return;
        }
        // The extras bundle is optional; without it the source URL stays null while the action and
        // push id are still kept.
        Bundle extras = intent.getBundleExtra("intent_action_extras");
        pushAction = action;
        pushId = intent.getStringExtra("push_id");
        pushSourceUrl = extras == null ? null : extras.getString("source_url");
        // The "source" extra is logged but not stored.
        pushLogger.info("Push tap: " + action + ", push id: " + pushId + ", source: "
                + intent.getStringExtra("source") + ", url: " + pushSourceUrl);
    }

    /**
     * The tapped push's action, or null when the screen was not opened from a push.
     */
    public String getPushAction() {
        return pushAction;
    }

    public String getPushId() {
        return pushId;
    }

    public String getPushSourceUrl() {
        return pushSourceUrl;
    }
}
