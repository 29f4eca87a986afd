/*
 * Checks that DeviceUtils.setLightStatusBar sets and clears only the light status bar flag on the
 * decor view, and leaves the layout flags already there untouched.
 */
package app.util2;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {

    @Test
    public void lightStatusBarKeepsTheWindowsOtherSystemUiFlags() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View decor = activity.getWindow().getDecorView();
        // These two layout flags are set beforehand, and they are what must survive both calls.
        int layout = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decor.setSystemUiVisibility(layout);

        DeviceUtils.setLightStatusBar(activity.getWindow(), true);
        assertEquals(layout | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, decor.getSystemUiVisibility());
        DeviceUtils.setLightStatusBar(activity.getWindow(), false);
        // Turning it off clears just the light flag, which brings the value back to the layout
        // flags alone.
        assertEquals(layout, decor.getSystemUiVisibility());
    }
}
