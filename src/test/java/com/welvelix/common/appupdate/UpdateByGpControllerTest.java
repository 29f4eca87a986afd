/*
 * Tests UpdateByGpController, which runs Google Play's in-app update flow from the update dialog,
 * using Robolectric and Play's FakeAppUpdateManager. A remote config switch decides whether the
 * controller asks Play at all; a local server serves it and RemoteConfigManager2 caches it. The
 * controller reads the switch when its singleton is made, so each test resets the singleton and
 * clears the cache afterwards. The tests follow a flexible update from the dialog's positive
 * button, through the Play request, a downloaded-status broadcast and the install prompt activity,
 * to the wrapper's result. They also cover the immediate flow, a failed launch and the switch
 * being off.
 */
package com.welvelix.common.appupdate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.android.play.core.install.model.InstallStatus;
import com.welvelix.common.appupdate.UpdateController.UpdateMode;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

import remoteconfig.RemoteConfigManager2;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateByGpControllerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The controller reads the remote switch when it is made, so each test makes it afresh. */
    @Before
    public void freshController() throws Exception {
        Field instance = UpdateByGpController.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Setting the static field to null makes the next getInstance build a new controller.
        instance.set(null, null);
    }

    /** Remote config caches the switch a test served, and the cache outlives the test. */
    @After
    public void forgetTheSwitch() {
        RemoteConfigManager2.getInstance().clearCaches();
    }

    /** The remote config server turns in-app update on (the defaults keep it off). */
    private static void switchOn() throws Exception {
        StandInServer server = StandInServer.start();
        try {
            // Serves version id 25 with the switch enabled; seeing the version id is the sign that
            // the refresh has landed.
            server.remoteConfig.setConfig(new JSONObject().put("com_VersionId", "25")
                    .put("com_AppUpdateByGP", new JSONObject().put("enabled", true)));
            RemoteConfigManager2 rc = RemoteConfigManager2.getInstance();
            rc.refreshFromServer();
            // Polls up to 500 × 10 ms, idling the main looper so the refresh callbacks can run.
            for (int i = 0; i < 500 && !"25".equals(rc.getVersionId()); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } finally {
            // The server is stopped and the URL property cleared even when the refresh fails.
            server.stop();
            System.clearProperty("remoteconfig.url");
        }
    }

    /** An update that Play offers, as the library's own fake of the Play service answers it. */
    private AppUpdateInfo offeredUpdate() throws Exception {
        FakeAppUpdateManager play = new FakeAppUpdateManager(app);
        // The fake reports an available update with version code 130, and its task result is the
        // info passed to requestUpdate.
        play.setUpdateAvailable(130);
        return play.getAppUpdateInfo().getResult();
    }

    private static boolean playFailed() {
        // Looks for onError(-9) in the Robolectric log; callers clear the log first so earlier
        // entries don't count.
        return ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("onError(-9)"));
    }

    @Test
    public void inAppUpdateAsksPlayStartsTheFlowAndADownloadedUpdateIsOfferedForInstall() throws Exception {
        switchOn();
        UpdateDialogActivity wrapper = UpdateDialogActivityTest.open(UpdateDialogActivityTest.info(UpdateMode.InAppUpdate));
        ShadowLog.clear();
        UpdateDialogActivityTest.click(wrapper, R.id.btn_positive);
        // Without Play the info request fails, so no update flow is launched and the wrapper stays
        // open.
        assertTrue("Play is absent here: the info request fails", playFailed());
        assertNull(shadowOf(wrapper).getLastIntentSenderRequest());
        assertFalse("the wrapper waits for Play's answer", wrapper.isFinishing());

        // false asks for the flexible flow, which is started with request code 1001.
        UpdateByGpController.getInstance().requestUpdate(wrapper, offeredUpdate(), false);
        assertEquals(1001, shadowOf(wrapper).getLastIntentSenderRequest().requestCode);
        // The broadcast imitates Play reporting a finished download for this package, which makes
        // the app start the flexible install prompt.
        app.sendBroadcast(new Intent("com.google.android.play.core.install.ACTION_INSTALL_STATUS")
                .putExtra("package.name", app.getPackageName())
                .putExtra("install.status", InstallStatus.DOWNLOADED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent prompt = shadowOf(app).getNextStartedActivity();
        assertEquals(UpdateByGpFlexibleDialogActivity.class.getName(), prompt.getComponent().getClassName());

        UpdateByGpFlexibleDialogActivity host = Robolectric.buildActivity(UpdateByGpFlexibleDialogActivity.class, prompt).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The prompt shows its dialog under this tag once the looper has been idled.
        DialogFragment dialog = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("UpdateByGpFlexibleDialogFragment");
        ShadowLog.clear();
        dialog.getView().findViewById(R.id.btn_ok).performClick();
        assertTrue("completeUpdate reaches Play, which is absent", playFailed());
        // Cancel dismisses the dialog, so the fragment is gone after idling.
        dialog.getView().findViewById(R.id.btn_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(host.getSupportFragmentManager().findFragmentByTag("UpdateByGpFlexibleDialogFragment"));

        // Delivering RESULT_OK for request code 1001 is what finishes the wrapper.
        shadowOf(wrapper).callOnActivityResult(1001, android.app.Activity.RESULT_OK, null);
        assertTrue("Play's answer closes the wrapper", wrapper.isFinishing());
    }

    @Test
    public void immediateFlowHasItsOwnRequestCodeAndALaunchFailureIsOnlyLogged() throws Exception {
        switchOn();
        UpdateDialogActivity wrapper = UpdateDialogActivityTest.open(UpdateDialogActivityTest.info(UpdateMode.InAppUpdate));
        // true asks for the immediate flow, which uses request code 1000.
        UpdateByGpController.getInstance().requestUpdate(wrapper, offeredUpdate(), true);
        assertEquals(1000, shadowOf(wrapper).getLastIntentSenderRequest().requestCode);

        // With launches throwing, the flexible request records nothing new, so the last request is
        // still 1000, and the failure does not close the wrapper.
        shadowOf(wrapper).setThrowIntentSenderException(true);
        UpdateByGpController.getInstance().requestUpdate(wrapper, offeredUpdate(), false);
        assertEquals(1000, shadowOf(wrapper).getLastIntentSenderRequest().requestCode);
        assertFalse(wrapper.isFinishing());
    }

    @Test
    public void withTheRemoteSwitchOffNoCheckAndNoFlowStarts() throws Exception {
        // Without switchOn, the default config keeps the switch off.
        UpdateDialogActivity wrapper = UpdateDialogActivityTest.open(UpdateDialogActivityTest.info(UpdateMode.InAppUpdate));
        ShadowLog.clear();
        UpdateDialogActivityTest.click(wrapper, R.id.btn_positive);
        assertFalse("Play is not asked", playFailed());
        // Even a ready update info starts no flow while the switch is off.
        UpdateByGpController.getInstance().requestUpdate(wrapper, offeredUpdate(), false);
        assertNull(shadowOf(wrapper).getLastIntentSenderRequest());
    }
}
