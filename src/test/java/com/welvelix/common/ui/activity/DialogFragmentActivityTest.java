/*
 * Checks, under Robolectric, that DialogFragmentActivity calls the subclass's showDialogFragment
 * hook once on first creation but not after a recreate, while the dialog fragment itself comes
 * back from the fragment manager's saved state under its tag.
 */
package com.welvelix.common.ui.activity;

import static org.junit.Assert.*;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DialogFragmentActivityTest {

    public static class GuideScreen extends DialogFragmentActivity {
        /**
         * Counts hook calls per instance; the activity made by recreate is a new object, so its
         * count starts again at zero.
         */
        int shown;

        @Override
        protected void showDialogFragment() {
            shown++;
            showDialogFragment(new DialogFragment(), "guide");
        }
    }

    @Test
    public void dialogIsShownOnFirstCreationOnlyAndComesBackAfterRecreation() {
        ActivityController<GuideScreen> controller = Robolectric.buildActivity(GuideScreen.class).setup();
        assertEquals(1, controller.get().shown);
        controller.recreate();
        assertEquals(0, controller.get().shown);
        assertNotNull(controller.get().getSupportFragmentManager().findFragmentByTag("guide"));
    }
}
