/*
 * Opens each guide activity with no extras and checks the dialog its fragment shows: that it is
 * showing, and whether it can be cancelled. It also checks whether the dialog has an image title
 * or an app icon over a panel tinted with colorPrimary. One guide also has its slide-down card
 * animation timed on the main looper clock. The positive button must finish every guide, and each
 * failure message names the guide by its simple name.
 */
package com.welvelix.common.permissionguide.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.welvelix.common.permissionguide.R;
import com.welvelix.common.ui.activity.DialogFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KeepAliveGuidesTest {

    /**
     * Reads the private slideDownAnimation field by reflection; getDeclaredField looks only at the
     * fragment's own class, so renaming the field or moving it to a superclass makes this throw
     * NoSuchFieldException.
     */
    private static Animation slideDown(DialogFragment fragment) throws Exception {
        Field field = fragment.getClass().getDeclaredField("slideDownAnimation");
        field.setAccessible(true);
        return (Animation) field.get(fragment);
    }

    @Test
    public void eachGuideShowsItsDialogTintedFromTheProviderAndFinishesOnDismiss() throws Exception {
        int primary = ContextCompat.getColor(RuntimeEnvironment.getApplication(), R.color.colorPrimary);
        List<Class<? extends DialogFragmentActivity>> guides = List.of(
                DataDocumentGuideDialogActivity.class, MiuiAntiKilledGuideDialogActivity.class,
                HuaweiAntiKilledGuideDialogActivity.class, MeizuAntiKilledGuideDialogActivity.class,
                OnePlusAntiKilledGuideDialogActivity.class, OppoAntiKilledGuideDialogActivity.class,
                VivoAntiKilledGuideDialogActivity.class, MiuiOldAndHuaweiNewAntiKilledGuideDialogActivity.class);
        for (Class<? extends DialogFragmentActivity> guide : guides) {
            DialogFragmentActivity activity = Robolectric.buildActivity(guide).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            // The document guide differs from the rest: it uses its own fragment tag and is the
            // only cancelable one.
            boolean document = guide == DataDocumentGuideDialogActivity.class;
            DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager()
                    .findFragmentByTag(document ? "DocumentGuideDialogFragment" : "HowToDoDialogFragment");
            AlertDialog dialog = (AlertDialog) fragment.getDialog();
            assertTrue(guide.getSimpleName(), dialog.isShowing());
            // Equivalent to: cancelable exactly when the guide is the document guide.
            assertEquals(guide.getSimpleName(), !document, !fragment.isCancelable());

            ImageView panel = dialog.findViewById(R.id.iv_background_panel);
            // These two guides show an image title and have no background panel view at all.
            if (document || guide == MiuiAntiKilledGuideDialogActivity.class) {
                assertNull(panel);
                assertEquals(View.VISIBLE, dialog.findViewById(com.welvelix.common.ui.R.id.iv_image_title).getVisibility());
            } else {
                // PorterDuffColorFilter equality compares color and mode, so the panel must be
                // tinted with colorPrimary using SRC_ATOP.
                assertEquals(guide.getSimpleName(), new PorterDuffColorFilter(primary, PorterDuff.Mode.SRC_ATOP), panel.getColorFilter());
                assertNotNull(((ImageView) dialog.findViewById(R.id.iv_app)).getDrawable());
            }
            if (guide == MiuiOldAndHuaweiNewAntiKilledGuideDialogActivity.class) {
                Animation slideDown = slideDown(fragment);
                // At 1900 ms the slide has not started; 200 ms later, at 2100 ms, it has ended.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
                assertFalse(slideDown.hasStarted());
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                assertTrue("the card slides 2 s after the dialog shows", slideDown.hasEnded());
                // Resetting clears the ended state, so the next check sees only a later run: 3100
                // ms on, it has ended again.
                slideDown.reset();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
                assertTrue("and again every 3 s", slideDown.hasEnded());
            }

            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(guide.getSimpleName(), activity.isFinishing());
        }
    }
}
