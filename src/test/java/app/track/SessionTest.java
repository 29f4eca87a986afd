/*
 * Tests sessions and auto-tracking by driving MainActivity through Robolectric's
 * ActivityController, with idle() advancing time on the main looper. More than 30 s in the
 * background sends _appEnd for the old session, and coming back sends _appStart with a new session
 * id. A shorter absence, or recreating the activity, sends neither. When auto-track is on, a page
 * view is sent on resume. Hooked views show up as an accessibility delegate on the views of the
 * visible screen only. AutoTrackManager is a shared singleton, so its flags are switched off after
 * every test.
 */
package app.track;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

import ai.photo.art.style.avatar.cartoon.MainActivity;
import app.autotrack.AutoTrackManager;

/**
 * app.track and app.analytics are instrumented so that their clock (System.currentTimeMillis) follows
 * the main looper's idleFor.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"app.track", "app.analytics"})
public class SessionTest extends TrackTestSupport {

    // Runs before the superclass's resetSdk(). Flags left on would make later tests send
    // _appViewScreen or hook views.
    @After
    public void reset() throws Exception {
        AutoTrackManager.getInstance().setEnabled(false);
        AutoTrackManager.getInstance().setPageViewEnabled(false);
        AutoTrackManager.getInstance().setViewTrackEnabled(false);
    }

    private static void idle(int seconds) {
        // Runs the main-looper tasks that fall due within the window while moving the clock
        // forward by that many seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void backgroundOver30sEndsTheAppAndReturnStartsANewSession() throws Exception {
        // setup() creates, starts and resumes the activity, so the app is in the foreground.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        String firstSession = TrackTestSupport.mine(server.events, "_appStart", 1).get(0).getString("_session_id");
        // Pausing and stopping the only activity puts the app in the background.
        screen.pause().stop();
        // 31 s is one more than the 30 s limit, which is enough for _appEnd.
        idle(31);
        List<JSONObject> end = TrackTestSupport.mine(server.events, "_appEnd", 1);
        assertEquals(1, end.size());
        assertEquals(firstSession, end.get(0).getString("_session_id"));
        // The duration is in milliseconds and covers at least the 30 s that passed.
        assertTrue(end.get(0).getJSONObject("properties").getLong("_duration") >= 30000);

        // Coming back after the end must start a second session with a different id.
        screen.start().resume();
        List<JSONObject> starts = TrackTestSupport.mine(server.events, "_appStart", 2);
        assertEquals(2, starts.size());
        assertNotEquals(firstSession, starts.get(1).getString("_session_id"));
    }

    @Test
    public void returningInTimeOrRotatingKeepsTheSession() throws Exception {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        TrackTestSupport.mine(server.events, "_appStart", 1);
        screen.pause().stop();
        // 20 s stays under the 30 s limit, so the return keeps the session.
        idle(20);
        screen.start().resume();
        // recreate() runs a destroy and create cycle, as a rotation does. The 40 s that follow are
        // in the foreground and must not end the session.
        screen.recreate();
        idle(40);
        // The marker, together with an empty store, shows that everything the SDK queued before it
        // has been sent. The zero counts below are therefore final.
        Tracker.getInstance().track("marker", null);
        assertEquals(1, TrackTestSupport.mine(server.events, "marker", 1).size());
        assertEquals(List.of(), TrackTestSupport.awaitStates("se_track_event", -1));
        // With count 0, mine returns at its first look.
        assertEquals(0, TrackTestSupport.mine(server.events, "_appEnd", 0).size());
        assertEquals(1, TrackTestSupport.mine(server.events, "_appStart", 0).size());
        assertEquals("auto-track is off", 0, TrackTestSupport.mine(server.events, "_appViewScreen", 0).size());
    }

    @Test
    public void pageViewOnResumeWhileAutoTrackIsOn() throws Exception {
        // Both the master switch and page views must be on.
        AutoTrackManager.getInstance().setEnabled(true);
        AutoTrackManager.getInstance().setPageViewEnabled(true);
        Robolectric.buildActivity(MainActivity.class).setup();
        List<JSONObject> views = TrackTestSupport.mine(server.events, "_appViewScreen", 1);
        assertEquals(1, views.size());
        assertEquals(MainActivity.class.getCanonicalName(), views.get(0).getJSONObject("properties").getString("_page_name"));
        assertEquals(2, views.get(0).getInt("_event_type"));
    }

    /** Adds a button to activity's content, runs a layout pass and tells whether view tracking hooked the button. */
    private static boolean hooksNewViews(Activity activity) {
        // A new Button has no accessibility delegate until view tracking hooks it.
        Button button = new Button(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(button);
        // The button only gets hooked when a layout pass happens, so this dispatches one by hand.
        activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnGlobalLayout();
        // A non-null delegate is the sign of a hooked view.
        return button.getAccessibilityDelegate() != null;
    }

    @Test
    public void viewTrackingFollowsTheVisibleScreen() throws Exception {
        AutoTrackManager.getInstance().setEnabled(true);
        // Stops after start, so view tracking is switched on for a screen that is already started.
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).create().start();
        AutoTrackManager.getInstance().setViewTrackEnabled(true);
        first.resume();
        assertTrue("enabled between start and resume", hooksNewViews(first.get()));

        // Follows Android's order when a new screen opens: the old one pauses, the new one is
        // created and resumed, and only then is the old one stopped.
        first.pause();
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
        first.stop();
        assertTrue("the opened screen keeps its tracking", hooksNewViews(second.get()));
        assertFalse("the covered screen's tracking ends", hooksNewViews(first.get()));
    }
}
