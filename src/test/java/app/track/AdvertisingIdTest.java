/*
 * Tests that the tracking SDK gathers the advertising id, Android id, user agent and device build
 * fields and sends them with events, using the server and helpers of TrackTestSupport. The first
 * test fakes the advertising id service by binding a Binder to its intent, restarts the SDK and
 * waits until the id is stored in SpHelper before tracking. The second runs without that binding,
 * so the SDK sends a failure record, stores an empty id and sends events without one.
 */
package app.track;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.Build;
import android.os.Parcel;
import android.provider.Settings;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.analytics.SpHelper;

@RunWith(RobolectricTestRunner.class)
public class AdvertisingIdTest extends TrackTestSupport {

    /**
     * The id the fake binder hands back; the first test waits until it is stored under adid.
     */
    private static final String GAID = "38400000-8cf0-11bd-b23e-10b96e40000d";

    @After
    public void reset() throws Exception {
        // http.agent is a JVM-wide property read for the _ua field, so it is cleared after each
        // test.
        System.clearProperty("http.agent");
    }

    @Test
    public void advertisingIdAndDeviceInfoAreCollectedStoredAndSentWithEvents() throws Exception {
        // Play services' advertising id service on this device, answering as its binder does.
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(store);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms"),
                new ComponentName("com.google.android.gms", "AdvertisingIdService"), new Binder() {
                    @Override
                    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                        // Every transaction is answered without an exception; code 1 gets the id
                        // string, any other code gets the int 0.
                        reply.writeNoException();
                        if (code == 1) {
                            reply.writeString(GAID);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    }
                });
        // Makes bindService call onServiceConnected at once instead of through the looper.
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        System.setProperty("http.agent", "TestAgent/1.0");
        // The SDK is restarted only after the package, binding, Android id and agent are in place,
        // so it finds them when it collects device data.
        TrackTestSupport.restart(new SdkConfig.Builder().enable().build());

        // Polls every 50 ms for up to ten seconds, because the id is fetched in the background and
        // must be stored under adid before events carry it.
        for (int waited = 0; !GAID.equals(SpHelper.getString("adid")) && waited < 10000; waited += 50) {
            Thread.sleep(50);
        }
        Tracker.getInstance().track("with_ids", null);
        // The top-level fields of the event sent to the test server carry the ids and the agent,
        // while the build fields sit under properties.
        JSONObject event = TrackTestSupport.mine(server.events, "with_ids", 1).get(0);
        assertEquals(GAID, event.getString("_gaid"));
        assertEquals("a1b2c3d4", event.getString("_android_id"));
        assertEquals("TestAgent/1.0", event.getString("_ua"));
        JSONObject properties = event.getJSONObject("properties");
        assertEquals(Build.MANUFACTURER, properties.getString("_manufacturer"));
        assertEquals(Build.VERSION.RELEASE, properties.getString("_os_version"));
        assertEquals(Build.MODEL, properties.getString("_device_model"));
    }

    @Test
    public void withoutPlayServicesTheFailureIsRecordedAndEventsCarryNoId() throws Exception {
        List<JSONObject> records = TrackTestSupport.mine(server.events, "sesdk_record_log", 3);
        // The failure appears among the sesdk_record_log events as a record whose
        // custom_properties code is 20019.
        assertTrue(records.stream().anyMatch(r -> r.optJSONObject("custom_properties").optInt("code") == 20019));
        // is_save_adid is still set and adid stored as an empty string, and events then leave out
        // _gaid entirely.
        assertTrue(SpHelper.getBool("is_save_adid"));
        assertEquals("", SpHelper.getString("adid"));
        Tracker.getInstance().track("without_id", null);
        assertFalse(TrackTestSupport.mine(server.events, "without_id", 1).get(0).has("_gaid"));
    }
}
