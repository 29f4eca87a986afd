/*
 * Tests what the SDK sends at launch. The application class's start-up initializes the SDK, which
 * sends a signed _appInstall and _appStart. A later start sends a stored install row again but no
 * new install. In offline mode (setTrackOnly), single events are sent without storing rows, and
 * the install carries the stored referrer. Restarts go through the shared support helpers, which
 * wait for the first launch's events and for se_track_event to drain.
 */
package app.track;

import static org.junit.Assert.*;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.analytics.SpHelper;

import ai.photo.art.style.avatar.cartoon.MainApplication;

@RunWith(RobolectricTestRunner.class)
public class SdkStartTest extends TrackTestSupport {

    @Test
    public void firstLaunchSendsSignedInstallAndStartAndEmptiesTheStore() throws Exception {
        // The events checked below come from the start-up of this application, not from any call
        // in the test.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        List<JSONObject> install = TrackTestSupport.mine(server.events, "_appInstall", 1);
        List<JSONObject> start = TrackTestSupport.mine(server.events, "_appStart", 1);
        assertEquals(1, install.size());
        assertEquals(1, start.size());
        assertEquals("APP_KEY", install.get(0).getString("_appkey"));
        assertEquals("TENANT_ID", start.get(0).getString("_tenant_id"));
        // Every start event must carry a non-empty _si.
        assertFalse(start.get(0).getJSONObject("properties").getString("_si").isEmpty());
        // Sent events leave se_track_event empty.
        assertEquals(List.of(), TrackTestSupport.awaitStates("se_track_event", -1));
    }

    @Test
    public void nextLaunchSendsNoNewInstallButResendsAStoredOne() throws Exception {
        TrackTestSupport.mine(server.events, "_appInstall", 1);
        // Puts back a stored install row {name, state 3, ts 1, importance 100}. Per insertRows,
        // its event id is _appInstall#0.
        TrackTestSupport.insertRows(new Object[][]{{"_appInstall", 3, 1, 100}});
        restart(new SdkConfig.Builder().enable().build());
        // The second _appStart shows that the restart happened; the store then has to drain the
        // inserted row too.
        assertEquals(2, TrackTestSupport.mine(server.events, "_appStart", 2).size());
        assertEquals(List.of(), TrackTestSupport.awaitStates("se_track_event", -1));
        List<JSONObject> installs = TrackTestSupport.mine(server.events, "_appInstall", 2);
        assertEquals(2, installs.size());
        // The second install received is the inserted row, not a new event, because its id is the
        // one insertRows gave it.
        assertEquals("_appInstall#0", installs.get(1).getString("_event_id"));
    }

    @Test
    public void offlineModeSendsSingleEventsWithTheReferrerAndStoresNothing() throws Exception {
        SdkConfig offline = new SdkConfig.Builder().enable().setTrackOnly(true).build();
        TrackTestSupport.mine(server.events, "_appInstall", 1);
        TrackTestSupport.awaitStates("se_track_event", -1); // install_send is set before the rows go
        // Clearing both flags makes the next start treat the install as new. The referrer stored
        // here must then appear in its properties.
        SpHelper.putBool("install_insert", false);
        SpHelper.putBool("install_send", false);
        SpHelper.putString("install_referrer", "utm_source=store");
        restart(offline);
        List<JSONObject> installs = TrackTestSupport.mine(server.events, "_appInstall", 2);
        assertEquals(2, installs.size());
        assertEquals("utm_source=store", installs.get(1).getJSONObject("properties").getString("_install_referrer"));
        // Uses states(), not awaitStates(), because the table must already be empty: offline mode
        // sends each event singly without a row.
        assertEquals(List.of(), TrackTestSupport.states("se_track_event"));
    }
}
