/*
 * Shows TipIndicator overlays through the application's window manager and checks when they
 * disappear: on a tap, which also reports the tip's code, on a home-key close of system dialogs,
 * on screen off, and when the timeout task runs. Only one tip is shown at a time. Each test is
 * followed by hide() because the indicator keeps its state in static fields that would otherwise
 * carry over.
 */
package permission.guide;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
public class TipIndicatorTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Integer> taps = new ArrayList<>();

    @After
    public void hide() {
        TipIndicator.hide(app);
    }

    /**
     * The views currently added to the shadow window manager; an empty list means no tip is
     * showing.
     */
    private List<View> tips() {
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        return wm.getViews();
    }

    private void show(int code) {
        TipIndicator.show(app, new TipIndicator.TipInfo(code), (c, info) -> taps.add(info.getCode()));
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tipShowsOnceOverOtherAppsAndHidesOnTapTimeoutHomeKeyOrScreenOff() throws Exception {
        show(7);
        show(8);
        // Asking to show while a tip is visible adds nothing. The tap below reports 7, so the
        // second request was ignored rather than replacing the first.
        assertEquals(1, tips().size());
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) tips().get(0).getLayoutParams();
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, params.type);
        // The tip is drawn over other apps, centred vertically at the end edge.
        assertEquals(Gravity.CENTER_VERTICAL | Gravity.END, params.gravity);
        tips().get(0).performClick();
        assertTrue(tips().isEmpty());
        assertEquals(List.of(7), taps);

        show(1);
        // A close-system-dialogs broadcast with reason "recentapps" leaves the tip in place; only
        // "homekey" removes it.
        broadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        assertEquals("only the home key hides it", 1, tips().size());
        broadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        assertTrue(tips().isEmpty());

        show(2);
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertTrue(tips().isEmpty());

        show(3);
        // The timeout task is held in a static field, read here by reflection.
        Field field = TipIndicator.class.getDeclaredField("countDownTask");
        field.setAccessible(true);
        TimerTask timeout = (TimerTask) field.get(null);
        // The task is scheduled 3 × 60 × 1000 = 180000 ms ahead, checked with a 5 s tolerance.
        assertEquals(3 * 60 * 1000, timeout.scheduledExecutionTime() - System.currentTimeMillis(), 5000);
        // Runs the task directly instead of waiting three minutes.
        timeout.run();
        assertTrue(tips().isEmpty());
        // Home key, screen off and timeout hide the tip without reporting a tap.
        assertEquals(List.of(7), taps);
    }
}
