package app.track;

import static org.junit.Assert.*;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import ai.photo.art.style.avatar.cartoon.MainApplication;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SdkStartTest {

    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        TrackTestSupport.resetSdk();
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void reset() throws Exception {
        TrackTestSupport.resetSdk();
    }

    @Test
    public void firstLaunchSendsSignedInstallAndStartAndEmptiesTheStore() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        List<JSONObject> install = TrackTestSupport.mine(server.events, "_appInstall", 1);
        List<JSONObject> start = TrackTestSupport.mine(server.events, "_appStart", 1);
        assertEquals(1, install.size());
        assertEquals(1, start.size());
        assertEquals("APP_KEY", install.get(0).getString("_appkey"));
        assertEquals("TENANT_ID", start.get(0).getString("_tenant_id"));
        assertFalse(start.get(0).getJSONObject("properties").getString("_si").isEmpty());
        assertEquals(List.of(), TrackTestSupport.awaitStates("se_track_event", -1));
        System.out.println(install.get(0).toString(2));
    }
}
