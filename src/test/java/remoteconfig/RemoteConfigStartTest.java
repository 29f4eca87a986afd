/*
 * Covers what the application's start does for remote config. The RemoteConfigManager2 singleton
 * is ready at once with values from the defaults XML, and a second initialize leaves the first
 * init time alone. The first start also stores a user number from 0 to 99, the fresh-install
 * version code and the install time. A value served by the server then picks a range alternative
 * using that number and matches a condition using those install values, and a second onCreate
 * keeps all three stored values.
 */
package remoteconfig;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import ai.photo.art.style.avatar.cartoon.MainApplication;
import ai.photo.art.style.avatar.cartoon.R;
import app.core2.AppPrefs;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigStartTest {

    @Test
    public void appStartMakesDefaultsReadableAtOnceAndKeepsFirstInitTime() {
        Context app = RuntimeEnvironment.getApplication();
        // A new RemoteConfigController returns the caller's default for com_VersionId, even though
        // the defaults XML gives that key 0 (see the next checks).
        assertEquals("caller's", new RemoteConfigController().getString("com_VersionId", "caller's"));

        RemoteConfigManager2 rc = RemoteConfigManager2.getInstance();
        // The app's start has already initialized the singleton, so it is ready before any fetch,
        // and the reads below come from the defaults XML.
        assertTrue(rc.isReady());
        assertEquals(0L, rc.getLong("com_VersionId", -1));
        assertTrue(rc.getBoolean("com_ConditionEnabled", false));
        assertFalse(rc.getTypedObject("com_AppUpdateByGP", null).getBoolean("enabled", true));
        assertNull(rc.getStringArray("com_TestProLicenseDeviceId", null));
        // A key absent from the defaults gives the caller's default.
        assertEquals("caller's", rc.getString("no_such_key", "caller's"));

        assertTrue(ConfigPrefs.getFirstInitTime(app) > 0);
        // The first init time is set to a known value so the next check shows that initialize does
        // not overwrite it.
        ConfigPrefs.setFirstInitTime(app, 1234L);
        rc.initialize(app, new FirebaseConfigProvider(() -> R.xml.remote_config_defaults), new ConfigSettings(), new InitCallback() {
            public void onRefresh() { }
            public void onReady() { }
        });
        assertEquals(1234L, ConfigPrefs.getFirstInitTime(app));
    }

    @Test
    public void firstStartStoresTheNumberAndInstallValuesThatServedRangesAndConditionsUse() throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        int number = AppPrefs.getUserRandomNumber(app);
        long installTime = AppPrefs.getInstallTime(app);
        // The stored user number is the value that range alternatives such as [0,49] are compared
        // with, so it must lie from 0 to 99.
        assertTrue(String.valueOf(number), number >= 0 && number <= 99);
        assertEquals(1, AppPrefs.getFreshInstallVersionCode(app));
        assertTrue(installTime > 0 && installTime <= System.currentTimeMillis());

        StandInServer server = StandInServer.start();
        try {
            // Setting com_VersionId to 2 lets the loop below detect when the fetched values are in
            // use. "bucket" splits users by number. "everyone" has a condition that any new
            // install in its first hour matches.
            server.remoteConfig.setConfig(new JSONObject().put("com_VersionId", "2")
                    .put("bucket", "low[0,49]|high[50,99]")
                    .put("everyone", "miss").put("everyone_Condition", new JSONArray().put(new JSONObject()
                            .put("Condition", new JSONObject().put("RandomNumber", "[0,99]")
                                    .put("FreshInstallVersionCode", "1").put("InIntervalSinceFreshInstall", "1h"))
                            .put("Value", "hit"))));
            RemoteConfigManager2 rc = RemoteConfigManager2.getInstance();
            rc.refreshFromServer();
            // The loop polls for at most 500 × 10 ms = 5 seconds and does not fail by itself; if
            // the fetch does not arrive, the assertions below fail.
            for (int i = 0; i < 500 && !"2".equals(rc.getVersionId()); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            String bucket = number < 50 ? "low" : "high";
            assertEquals(bucket, rc.getString("bucket", null));
            // Reading bucket twice shows the range choice is stable for the same user and not
            // random on each read.
            assertEquals(bucket, rc.getString("bucket", null));
            // Every number is in [0,99], the fresh-install version code is 1 and install happened
            // moments ago, so the condition matches and the value is "hit".
            assertEquals("hit", rc.getString("everyone", null));
        } finally {
            server.stop();
            // The property is cleared so later tests do not fetch from this stopped server.
            System.clearProperty("remoteconfig.url");
        }

        // Running onCreate again must keep the stored number, version code and install time; only
        // the first start sets them.
        app.onCreate();
        assertEquals(number, AppPrefs.getUserRandomNumber(app));
        assertEquals(1, AppPrefs.getFreshInstallVersionCode(app));
        assertEquals(installTime, AppPrefs.getInstallTime(app));
    }
}
