/*
 * Runs the two animated permission guides under Robolectric and steps the main looper clock to
 * check what their animations show at given times. The first test swaps Lottie's task executor for
 * a direct one, so the composition loads on the calling thread. The second pauses
 * ShadowChoreographer, so frames are drawn only as frames() moves the clock. Both put the static
 * back in finally, so later tests get the default. The second test traces the looping
 * tap-and-enable demo round by round.
 */
package com.welvelix.common.permissionguide.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieTask;
import com.welvelix.common.permissionguide.R;
import com.welvelix.common.permissionguide.view.PermissionGuideTapAndEnableAnimView;
import com.welvelix.common.runtimepermissionguide.ui.view.ToggleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.concurrent.Executor;

@RunWith(RobolectricTestRunner.class)
public class AnimatedGuidesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Frame by frame, as a paused Choreographer needs. */
    private static void frames(long ms) {
        // Steps in 16 ms frames, rounding up: frames(1850) makes 116 steps and moves the clock
        // 1856 ms, and frames(16) makes one.
        for (long t = 0; t < ms; t += 16) {
            idleFor(16);
        }
    }

    @Test
    public void enableGuidePlaysItsLottieWithIconMessageAndTapWord() {
        // Saved so the finally block can restore the shared static executor.
        Executor lottieExecutor = LottieTask.EXECUTOR;
        LottieTask.EXECUTOR = Runnable::run; // the composition loads on this executor
        try {
            Intent intent = new Intent(app, CommonAnimGuideEnableDialogActivity.class)
                    .putExtra("ShouldShowAppIcon", true)
                    .putExtra("Message", "Find <b>Sync</b>")
                    .putExtra("TapOneWord", "Allow");
            ActivityController<CommonAnimGuideEnableDialogActivity> controller = Robolectric.buildActivity(CommonAnimGuideEnableDialogActivity.class, intent).setup();
            CommonAnimGuideEnableDialogActivity activity = controller.get();
            // Lets the animation advance past its first frame, so the progress check below sees a
            // value above 0.
            idleFor(100);
            LottieAnimationView lottie = activity.findViewById(R.id.lottie_animation);
            assertNotNull(lottie.getComposition());
            assertTrue("it played", lottie.getProgress() > 0);
            ImageView icon = activity.findViewById(R.id.iv_icon);
            assertEquals(View.VISIBLE, icon.getVisibility());
            // ShouldShowAppIcon set to true must make the icon both visible and filled.
            assertNotNull(icon.getDrawable());
            // The message is HTML: the bold tags are dropped from the shown text, leaving the
            // plain words.
            assertEquals("Find Sync", ((TextView) activity.findViewById(R.id.tv_desc)).getText().toString());
            assertEquals("Allow", ((TextView) activity.findViewById(R.id.tv_tap_two)).getText().toString());

            // Got it finishes the activity; destroy then has to stop the Lottie animation, which
            // is checked after.
            activity.findViewById(R.id.btn_got_it).performClick();
            assertTrue(activity.isFinishing());
            controller.destroy();
            assertFalse(lottie.isAnimating());
        } finally {
            LottieTask.EXECUTOR = lottieExecutor;
        }
    }

    @Test
    public void tapAndEnableGuideLoopsItsDemo() {
        // A paused Choreographer draws a frame only as the clock moves: unpaused, each frame
        // moves the clock itself, so a demo that loops forever never lets idle() return.
        ShadowChoreographer.setPaused(true);
        try {
            Intent intent = new Intent(app, CommonAnimGuideTapAndEnableDialogActivity.class)
                    .putExtra("Message", "Open <b>Sync</b>")
                    .putExtra("TapOneWord", "Sync")
                    .putExtra("TapTwoWord", "Allow");
            ActivityController<CommonAnimGuideTapAndEnableDialogActivity> controller = Robolectric.buildActivity(CommonAnimGuideTapAndEnableDialogActivity.class, intent).setup();
            CommonAnimGuideTapAndEnableDialogActivity activity = controller.get();
            // One frame lets the dialog fragment show, so its dialog and views can be found.
            frames(16);
            DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("CommonAnimGuideDialogFragment");
            // The demo dialog cannot be cancelled by back or an outside tap.
            assertFalse(fragment.isCancelable());
            Dialog dialog = fragment.getDialog();
            assertEquals("Open Sync", ((TextView) dialog.findViewById(R.id.tv_desc)).getText().toString());
            assertEquals("Sync", ((TextView) dialog.findViewById(R.id.tv_tap_one)).getText().toString());
            assertEquals("Allow", ((TextView) dialog.findViewById(R.id.tv_tap_two)).getText().toString());
            View intro = dialog.findViewById(R.id.v_permission_intro);
            View grant = dialog.findViewById(R.id.v_grant_permission);
            ToggleView toggle = dialog.findViewById(R.id.toggle_permission);

            // The replay is triggered during the first round's fade-in, so it must restart from
            // the intro page rather than let the fade finish.
            frames(1850); // highlight, hand, push (1650 ms), then the grant page starts to fade in
            ((PermissionGuideTapAndEnableAnimView) intro.getParent()).replayTapAnimation();
            frames(300);
            assertEquals("a replay stops the fade: the intro shows alone", 1f, intro.getAlpha(), 0.01f);
            assertEquals(0f, grant.getAlpha(), 0.01f);
            frames(1900); // the replayed round reaches its grant page
            assertEquals(View.VISIBLE, grant.getVisibility());
            assertEquals(0f, intro.getAlpha(), 0.01f);
            // The switch is still off when the grant page first shows; the hand turns it on later
            // in the round.
            assertFalse(toggle.checked);
            frames(2200); // the hand turns the switch on, the grant page fades out, the demo starts over
            assertTrue(toggle.checked);
            assertEquals(1f, intro.getAlpha(), 0.01f);
            frames(2000);
            assertFalse("the next round turns the switch off again", toggle.checked);
            // The activity is taken down while the Choreographer is still paused, so the endless
            // demo has stopped before frames run freely again.
            controller.pause().stop().destroy();
        } finally {
            ShadowChoreographer.setPaused(false);
        }
    }
}
