/*
 * Exercises CommonGuideDialogActivity through its static start helpers: each helper starts an
 * intent on the application, and open() takes that intent from the shadow application and builds
 * the activity from it. The tests read the message of the AlertDialog its fragment shows. They
 * also count the overlay tip windows the activity leaves after the dialog closes. A tapped tip
 * starts the guide again, and hideTip() runs after each test so no overlay carries into the next.
 */
package com.welvelix.common.permissionguide.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.stream.Collectors;

import permission.guide.TipIndicator;

@RunWith(RobolectricTestRunner.class)
public class CommonGuideDialogActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The name that the expected messages embed.
     */
    private final String name = "AI Art Avatar";

    @After
    public void hideTip() {
        TipIndicator.hide(app);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the guide that the last start helper call asked for. */
    private CommonGuideDialogActivity open() {
        // Removes the intent from the shadow's list, so each open() consumes exactly one start.
        Intent intent = shadowOf(app).getNextStartedActivity();
        CommonGuideDialogActivity activity = Robolectric.buildActivity(CommonGuideDialogActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static AlertDialog dialog(CommonGuideDialogActivity activity) {
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("CommonGuideDialogFragment");
        // Returns null when no fragment was added, as when the activity finishes during setup.
        return fragment == null ? null : (AlertDialog) fragment.getDialog();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(com.welvelix.common.ui.R.id.tv_message)).getText().toString();
    }

    /** The windows over other apps (the screens' own windows are listed too). */
    private List<View> tips() {
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        // Only overlay-type windows count; the activities' own windows share the list and are
        // filtered out.
        return wm.getViews().stream().filter(v -> ((WindowManager.LayoutParams) v.getLayoutParams()).type
                == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY).collect(Collectors.toList());
    }

    @Test
    public void guideByCodeShowsItsMessageGotItFinishesAndTheTipReopensIt() {
        CommonGuideDialogActivity.startWithSayWhatIndex(app, 1);
        CommonGuideDialogActivity activity = open();
        AlertDialog dialog = dialog(activity);
        assertEquals("Find " + name + " and turn it on.", message(dialog));
        assertEquals("Got it", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The tip appears only once the guide closes.
        assertTrue("no tip while the guide shows", tips().isEmpty());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
        // Got it leaves exactly one overlay tip.
        assertEquals(1, tips().size());

        // Tapping the tip starts the same guide again with the same code, and the reopened guide
        // removes the tip.
        tips().get(0).performClick();
        CommonGuideDialogActivity again = open();
        assertEquals("Find " + name + " and turn it on.", message(dialog(again)));
        assertTrue(tips().isEmpty());
    }

    @Test
    public void eachCodeRangePicksItsMessageAndAnUnknownCodeGivesNone() {
        // Codes are paired by index with their messages; 5 has no message, yet its dialog still
        // opens, with empty text.
        int[] codes = {0, 2, 37, 49, 81, 129, 5};
        String[] expected = {
                "Find " + name + " in the list and turn on its notification access.",
                "Find Auto-start and allow it for this app.",
                "Tap Battery saver, then choose No restrictions.",
                "Find " + name + " and allow auto-launch.",
                "Add " + name + " to the apps that are never put to sleep.",
                "Find " + name + " and turn it on.",
                ""};
        for (int i = 0; i < codes.length; i++) {
            CommonGuideDialogActivity.startWithSayWhatIndex(app, codes[i]);
            assertEquals("code " + codes[i], expected[i], message(dialog(open())));
        }
    }

    @Test
    public void messageGuideTipReopensTheMessageUnlessNoTipWasAskedAndNothingToSayFinishes() {
        CommonGuideDialogActivity.startWithMessage(app, "Turn on <b>Sync</b>");
        CommonGuideDialogActivity activity = open();
        assertEquals("Turn on Sync", message(dialog(activity)));
        // For a message guide, a plain dismiss, not only Got it, also leaves the tip.
        dialog(activity).dismiss();
        idle();
        tips().get(0).performClick();
        assertEquals("Turn on Sync", message(dialog(open())));
        // Clears the tip left by the first case, so the isEmpty check below sees only the no-tip
        // case.
        hideTip();

        // false asks for no tip, so dismissing leaves no overlay.
        CommonGuideDialogActivity.startWithMessageAndTipIndicator(app, "No tip", false);
        dialog(open()).dismiss();
        idle();
        assertTrue(tips().isEmpty());

        // An intent with no extras gives nothing to say: the activity finishes during setup and
        // adds no fragment.
        CommonGuideDialogActivity empty = Robolectric.buildActivity(CommonGuideDialogActivity.class,
                new Intent(app, CommonGuideDialogActivity.class)).setup().get();
        assertTrue(empty.isFinishing());
        assertNull(dialog(empty));
    }
}
