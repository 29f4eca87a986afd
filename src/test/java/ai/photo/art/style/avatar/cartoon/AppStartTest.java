/*
 * Robolectric checks of the app at start. They cover that the manifest's application is
 * MainApplication and is what AppContext returns, and that MainActivity shows its title. They also
 * check that lifecycle callbacks and a fixed locale reach the app's hooks, and that foreground
 * tracking and the activity registry follow an activity's lifecycle. RecordingApp replaces the
 * application for one test through @Config. ForegroundTracker and ActivityRegistry are reached
 * through getInstance, so a listener added in a test is removed again in finally.
 */
package ai.photo.art.style.avatar.cartoon;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.core.ActivityTracker;
import app.core.AppContext;
import app.lifecycle.ActivityRegistry;
import app.lifecycle.ForegroundTracker;
import app.util2.LocaleUtils;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** The app with a locale override and a listener that records the lifecycle events. */
    public static class RecordingApp extends MainApplication {
        /**
         * Filled in callback order by the listener below and compared as a whole by the lifecycle
         * test.
         */
        final List<String> events = new ArrayList<>();

        @Override
        protected Locale getLocale(Context base) {
            // Overrides MainApplication's locale hook; returning FRANCE lets the test see whether
            // the locale survives a configuration change.
            return Locale.FRANCE;
        }

        @Override
        protected ActivityTracker.ActivityListener createListener() {
            // Each callback only records its own name, so the list shows exactly which callbacks
            // the app forwarded and in what order.
            return new ActivityTracker.ActivityListener() {
                public void onActivityCreated(Activity a, Bundle b) { events.add("created"); }
                public void onActivityPaused(Activity a) { events.add("paused"); }
                public void onActivityResumed(Activity a) { events.add("resumed"); }
                public void onActivityStarted(Activity a) { events.add("started"); }
                public void onActivityStopped(Activity a) { events.add("stopped"); }
                public void onActivityDestroyed(Activity a) { events.add("destroyed"); }
            };
        }
    }

    @Test
    public void appStartsAndShowsLauncher() {
        // Without @Config, Robolectric builds the application named in the manifest.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        assertSame(RuntimeEnvironment.getApplication(), AppContext.getContext());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(activity.getString(R.string.app_name),
                ((TextView) activity.findViewById(R.id.tv_main_title)).getText().toString());
        // Pins R.string.app_name to a fixed id and checks that the app's R gives appcompat's id
        // for abc_search_hint.
        assertEquals(0x7f120063, R.string.app_name);
        assertEquals(androidx.appcompat.R$string.abc_search_hint, R.string.abc_search_hint);
    }

    @Test
    @Config(application = RecordingApp.class)
    public void lifecycleReachesListenerAndLocaleOverrideHolds() {
        RecordingApp app = (RecordingApp) RuntimeEnvironment.getApplication();
        // setup covers create, start and resume; the explicit pause, stop and destroy produce the
        // remaining three events.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        assertEquals(List.of("created", "started", "resumed", "paused", "stopped", "destroyed"), app.events);

        assertEquals(Locale.FRANCE, app.getResources().getConfiguration().getLocales().get(0));
        // A copy of the current configuration is switched to German, applied, then passed to
        // onConfigurationChanged as the system would; the app must put French back.
        Configuration changed = new Configuration(app.getResources().getConfiguration());
        changed.setLocale(Locale.GERMANY);
        app.getResources().updateConfiguration(changed, app.getResources().getDisplayMetrics());
        app.onConfigurationChanged(changed);
        assertEquals(Locale.FRANCE, app.getResources().getConfiguration().getLocales().get(0));
        LocaleUtils.setAppLocale(null);
    }

    @Test
    public void foregroundStateAndLiveActivitiesFollowTheLifecycle() {
        List<String> changes = new ArrayList<>();
        ForegroundTracker.ForegroundListener listener = new ForegroundTracker.ForegroundListener() {
            public void onForeground(Activity a) { changes.add("foreground"); }
            public void onBackground(Activity a) { changes.add("background"); }
        };
        // Registered before the activity exists so that its first transitions are seen.
        ForegroundTracker.getInstance().addListener(listener);
        try {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivity activity = controller.get();
            assertTrue(ActivityRegistry.getInstance().contains(activity));

            controller.pause();
            // Pausing alone is not expected to report background: the test expects background only
            // after the process is marked cached and the main looper runs for two seconds.
            setProcessImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // Marked foreground again before resume, which the test expects to report foreground.
            setProcessImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
            controller.resume();
            assertEquals(List.of("background", "foreground"), changes);

            // A pause followed at once by a resume, then two idle seconds with the process still
            // foreground, must add no change.
            controller.pause();
            controller.resume();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals("a quick pause and resume stays foreground", 2, changes.size());

            controller.stop().destroy();
            // After destroy, the registry must have dropped the activity and the activity must
            // report itself destroyed.
            assertFalse(ActivityRegistry.getInstance().contains(activity));
            assertTrue(activity.isActivityDestroyed());
        } finally {
            // ForegroundTracker is shared, so the listener is removed even when an assert fails.
            ForegroundTracker.getInstance().removeListener(listener);
        }
    }

    private static void setProcessImportance(int importance) {
        // Replaces the shadow ActivityManager's process list with a single entry for this process,
        // so code reading the running processes sees the given importance.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.pid = Process.myPid();
        info.processName = RuntimeEnvironment.getApplication().getPackageName();
        info.importance = importance;
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class))
                .setProcesses(List.of(info));
    }
}
