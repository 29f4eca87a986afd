/*
 * Walks the runtime permission flow: PermissionGroupUtils, created over a MainActivity host,
 * starts RuntimePermissionRequestActivity for each request, and request() builds that activity
 * from the recorded intent. The activity may show a suggestion dialog, ask the system with
 * REQUEST_CODE, or send the user to the app's details settings with a looping guide page on top.
 * The tests answer system requests by calling onRequestPermissionsResult themselves. Every outcome
 * reaches the callback, which appends to results, and a refusal without rationale marks the group
 * as don't-ask-again in PermissionHelper until a grant clears it.
 */
package com.welvelix.common.runtimepermissionguide.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import ai.photo.art.style.avatar.cartoon.MainActivity;
import ai.photo.art.style.avatar.cartoon.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import model.PermissionGroup;
import permission.PermissionGroupUtils;
import permission.PermissionHelper;

@RunWith(RobolectricTestRunner.class)
public class RuntimePermissionRequestActivityTest {
    private static final String STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;
    /**
     * The request code the activity must use when it asks the system; the tests pass it back in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE = 11145;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One entry per callback, holding the granted list, the denied list and the all-granted flag,
     * such as "[] [android.permission.READ_EXTERNAL_STORAGE] false" for a refused storage request.
     */
    private final List<String> results = new ArrayList<>();
    private PermissionGroupUtils requester;

    @Before
    public void setUp() {
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The requester is built over a set-up host activity, and init() runs once before any test
        // makes a request.
        requester = new PermissionGroupUtils(host, R.string.app_name);
        requester.init();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Asks for the permission the way a screen does and opens the page that it starts. */
    private RuntimePermissionRequestActivity request(String permission, boolean suggest) {
        // suggest decides whether a suggestion dialog comes before the system request; with false
        // the activity asks at once.
        requester.requestPermissions(new String[]{permission},
                (granted, denied, all) -> results.add(granted + " " + denied + " " + all), suggest, false);
        Intent intent = shadowOf(app).getNextStartedActivity();
        RuntimePermissionRequestActivity activity = Robolectric.buildActivity(RuntimePermissionRequestActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static AlertDialog suggestion(RuntimePermissionRequestActivity activity) {
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SuggestGrantRuntimePermissionDialogFragment");
        return fragment == null ? null : (AlertDialog) fragment.getDialog();
    }

    @Test
    public void refusedGroupIsMarkedAndTheNextRequestGoesToAppSettingsWithTheGuide() {
        RuntimePermissionRequestActivity activity = request(STORAGE, true);
        AlertDialog dialog = suggestion(activity);
        assertEquals("AI Art Avatar needs this permission to work. Please grant it on the next screen.",
                ((TextView) dialog.findViewById(com.welvelix.common.ui.R.id.tv_message)).getText().toString());
        // Positive in the suggestion goes on to the system request.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(REQUEST_CODE, asked.requestCode);
        // Robolectric does not answer permission requests, so the test reports a denial itself
        // with the same code and permissions.
        activity.onRequestPermissionsResult(REQUEST_CODE, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertTrue(activity.isFinishing());
        // The callback fires once: nothing granted, storage denied, not all granted.
        assertEquals(List.of("[] [" + STORAGE + "] false"), results);
        assertTrue("no rationale: the user chose don't ask again", PermissionHelper.isDontAskAgain(app, PermissionGroup.STORAGE));

        // With the group marked, the same request goes to the app details settings page for a
        // result instead of asking the system.
        activity = request(STORAGE, true);
        suggestion(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:" + app.getPackageName(), settings.intent.getDataString());
        // Half a second later the guide page is started on top of settings.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent guideIntent = shadowOf(app).getNextStartedActivity();
        // A paused Choreographer draws a frame only as the clock moves: unpaused, each frame moves
        // the clock itself, so the guide's demo, which loops forever, never lets idle() return.
        ShadowChoreographer.setPaused(true);
        ActivityController<RuntimePermissionGuideActivity> guideController = Robolectric.buildActivity(RuntimePermissionGuideActivity.class, guideIntent).setup();
        RuntimePermissionGuideActivity guide = guideController.get();
        // The group label carries a trailing space, and both expected texts keep it.
        assertEquals("Tap Permissions, then turn on Storage ", ((TextView) guide.findViewById(com.welvelix.common.permissionguide.R.id.tv_desc)).getText().toString());
        assertEquals("Storage ", ((TextView) guide.findViewById(com.welvelix.common.permissionguide.R.id.tv_permission)).getText().toString());
        long now = SystemClock.uptimeMillis();
        // Any touch down closes the guide.
        guide.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(guide.isFinishing());
        guideController.pause().stop().destroy();
        ShadowChoreographer.setPaused(false);

        // Granting and then delivering the settings result must rerun the check: the second
        // callback reports empty lists with the flag true, and the mark is removed.
        shadowOf(app).grantPermissions(STORAGE);
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
        idle();
        assertEquals("[] [] true", results.get(1));
        assertFalse("a grant clears the mark", PermissionHelper.isDontAskAgain(app, PermissionGroup.STORAGE));
    }

    @Test
    public void grantedPermissionAnswersAtOnceAndCancelAnswersRefused() {
        // An already granted permission is answered without a dialog, and the page finishes at
        // once.
        shadowOf(app).grantPermissions(STORAGE);
        RuntimePermissionRequestActivity activity = request(STORAGE, true);
        assertTrue(activity.isFinishing());
        assertNull(suggestion(activity));
        assertEquals(List.of("[" + STORAGE + "] [] true"), results);

        activity = request(Manifest.permission.CAMERA, true);
        // Negative in the suggestion finishes without asking the system and reports nothing
        // granted.
        suggestion(activity).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals("[] [] false", results.get(1));
    }

    @Test
    public void refusalWithRationaleIsNotMarkedAndAnUngroupedPermissionGoesToAppSettings() {
        RuntimePermissionRequestActivity activity = request(STORAGE, false);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // With a rationale allowed, the denial is an ordinary refusal, so the group stays
        // unmarked.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        activity.onRequestPermissionsResult(REQUEST_CODE, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertEquals(List.of("[] [" + STORAGE + "] false"), results);
        assertFalse(PermissionHelper.isDontAskAgain(app, PermissionGroup.STORAGE));

        activity = request(STORAGE, false);
        // Empty arrays, as from an interrupted request, must report nothing granted and nothing
        // denied.
        activity.onRequestPermissionsResult(REQUEST_CODE, new String[0], new int[0]);
        idle();
        assertEquals("an interrupted request grants nothing", "[] [] false", results.get(1));

        // CAMERA with suggest false asks the system nothing and goes straight to the app details
        // settings page.
        activity = request(Manifest.permission.CAMERA, false);
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void pagesWithoutTheirExtrasFinishAtOnce() {
        // Started without extras, the request page finishes at once; the guide page also finishes
        // when handed an empty group list.
        assertTrue(Robolectric.buildActivity(RuntimePermissionRequestActivity.class).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(RuntimePermissionGuideActivity.class,
                new Intent(app, RuntimePermissionGuideActivity.class).putExtra("permission_groups", new ArrayList<PermissionGroup>()))
                .setup().get().isFinishing());
    }
}
