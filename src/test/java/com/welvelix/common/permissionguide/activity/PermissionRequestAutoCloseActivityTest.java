/*
 * Checks PermissionRequestAutoCloseActivity, which start() launches from a host activity with a
 * permission key. open() builds a MainActivity host, calls start(), and builds the watcher from
 * the intent it recorded. For each key the watcher opens a settings page and, except for
 * notifications, a guide dialog over it. Once the permission is granted it starts itself again
 * with the key, and the resumed instance finishes. Unknown keys and a settings page that cannot
 * open are covered too.
 */
package com.welvelix.common.permissionguide.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;

import ai.photo.art.style.avatar.cartoon.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;

import app.tracker.RecordingTracker;

@RunWith(RobolectricTestRunner.class)
public class PermissionRequestAutoCloseActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens the watcher the way start() asks for it. */
    private ActivityController<PermissionRequestAutoCloseActivity> open(String key) {
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        PermissionRequestAutoCloseActivity.start(host, key);
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(PermissionRequestAutoCloseActivity.class, intent).setup();
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Robolectric allows every app op until told otherwise. */
    private void setMode(String op, int uid, int mode) {
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(op, uid, app.getPackageName(), mode);
    }

    /**
     * usage_stats never reaches here; enable_notification takes the default branch, which turns
     * notifications on.
     */
    private void grant(String key) {
        switch (key) {
            case "float_window":
                setMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Process.myUid(), AppOpsManager.MODE_ALLOWED);
                break;
            case "manage_all_file":
                setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.getApplicationInfo().uid, AppOpsManager.MODE_ALLOWED);
                break;
            default:
                shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(true);
        }
    }

    @Test
    public void eachKeyOpensItsSettingsPageAndGuideThenComesBackOnceGranted() {
        // Denies every permission first, so the watcher has to wait for grant() rather than come
        // back at once.
        setMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Process.myUid(), AppOpsManager.MODE_IGNORED);
        setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.getApplicationInfo().uid, AppOpsManager.MODE_IGNORED);
        ShadowEnvironment.addExternalDir("external"); // the shared storage that all-files access is about
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        String[][] pages = {
                {"usage_stats", Settings.ACTION_USAGE_ACCESS_SETTINGS},
                {"float_window", Settings.ACTION_MANAGE_OVERLAY_PERMISSION},
                {"manage_all_file", Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION},
                {"enable_notification", Settings.ACTION_APP_NOTIFICATION_SETTINGS}};
        for (String[] page : pages) {
            String key = page[0];
            ActivityController<PermissionRequestAutoCloseActivity> controller = open(key);
            if (!key.equals("enable_notification")) { // the guide goes over the settings page
                Intent guide = shadowOf(app).getNextStartedActivity(); // the latest start comes first
                assertEquals(CommonGuideDialogActivity.class.getName(), guide.getComponent().getClassName());
                // Every key that gets a guide opens it with SayWhat code 4.
                assertEquals(4, guide.getIntExtra("SayWhat", -1));
            }
            // Each key must open its own settings action.
            assertEquals(key, page[1], shadowOf(app).getNextStartedActivity().getAction());

            if (!key.equals("usage_stats")) { // Robolectric answers unsafeCheckOp with "allowed", always
                idleFor(500);
                // 500 ms without a grant must bring no return start.
                assertNull(key + " not granted yet", shadowOf(app).getNextStartedActivity());
                grant(key);
            }
            // Within 100 ms of the grant the watcher starts itself again, carrying the key under
            // aola:permission.
            idleFor(100);
            Intent back = shadowOf(app).getNextStartedActivity();
            assertEquals(PermissionRequestAutoCloseActivity.class.getName(), back.getComponent().getClassName());
            assertEquals(key, back.getStringExtra("aola:permission"));
            // Going through pause and resume, as on coming back from settings, must finish the
            // granted instance.
            controller.pause().resume();
            assertTrue(key, controller.get().isFinishing());
            controller.destroy();
        }
    }

    @Test
    public void unknownKeyFailsAndASettingsPageThatCannotOpenSendsItsEventAndFinishes() throws Exception {
        // An unknown key throws a RuntimeException somewhere between start() and setup.
        assertThrows(RuntimeException.class, () -> open("camera"));

        shadowOf(app).checkActivities(true); // no settings app here
        // Records tracker events only while the watcher opens, and is uninstalled before the
        // assertions run.
        RecordingTracker events = RecordingTracker.install();
        PermissionRequestAutoCloseActivity activity = open("float_window").get();
        RecordingTracker.uninstall();
        assertTrue(activity.isFinishing());
        // The failure event carries the key under permission.
        assertEquals("float_window", events.last("jump_to_permission_auto_close_failed").get("permission"));
    }
}
