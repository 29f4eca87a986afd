/*
 * Tests InstallReferrerHelper.recordInstallSource against a Play Store package installed into
 * Robolectric's package manager. Binding to that package's referrer service returns the in-process
 * ReferrerService, whose answer or failure each test sets. The helper's outcome is read back from
 * ConfigPrefs and from the events kept by the RecordingTracker.
 */
package remoteconfig;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

import app.tracker.RecordingTracker;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The install source from the Play install referrer, with a Play Store whose referrer service
 * answers what each test sets.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallReferrerHelperTest {
    private final ReferrerService service = new ReferrerService();
    private RecordingTracker tracker;
    private Context app;

    /**
     * The Play Store's referrer service: answers the referrer it holds, or fails.
     */
    static class ReferrerService extends IGetInstallReferrerService.Stub {
        /**
         * Sent as the install_referrer value; it may be empty.
         */
        String referrer;
        /**
         * When true, every request throws RemoteException in place of an answer.
         */
        boolean fail;

        ReferrerService() {
            // attachInterface lets queryLocalInterface return this object for the descriptor, so a
            // bound client calls it directly in the same process.
            attachInterface(this, "com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
        }

        /**
         * Answers every request with the same details: the current referrer, a click time of 100
         * seconds, an install begin time of 200 seconds and version 1.0. When fail is set it
         * throws instead.
         */
        @Override
        public Bundle c(Bundle request) throws RemoteException {
            if (fail) {
                throw new RemoteException("down");
            }
            Bundle details = new Bundle();
            details.putString("install_referrer", referrer);
            details.putLong("referrer_click_timestamp_server_seconds", 100);
            details.putLong("install_begin_timestamp_server_seconds", 200);
            details.putString("install_version", "1.0");
            return details;
        }
    }

    @Before
    public void installPlayStore() throws Exception {
        app = RuntimeEnvironment.getApplication();
        tracker = RecordingTracker.install();
        // The Play Store package, its referrer service component and an intent filter for the bind
        // action are registered, so the helper can find the service.
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.versionCode = 80837300;
        store.applicationInfo = new ApplicationInfo();
        store.applicationInfo.packageName = store.packageName;
        shadowOf(app.getPackageManager()).installPackage(store);
        ComponentName component = new ComponentName(store.packageName, "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(component);
        shadowOf(app.getPackageManager()).addIntentFilterForService(component, new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        // Any bindService call for that component connects to the ReferrerService object above.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(component, service);
    }

    @After
    public void removeTracker() throws Exception {
        RecordingTracker.uninstall();
    }

    private void record() {
        InstallReferrerHelper.recordInstallSource(app);
        // Idling the main looper delivers the connection and the referrer callbacks before the
        // test reads the results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void gclidReferrerIsCpcTrackedAndStoredOnce() {
        service.referrer = "utm_source=google&utm_medium=banner&gclid=abc123";
        record();
        // A referrer with gclid is classed as cpc even though utm_medium says banner.
        assertEquals("cpc", ConfigPrefs.getInstallSource(app));
        int at = tracker.names.indexOf("track_gclid");
        Map<String, ?> params = tracker.params.get(at);
        assertEquals("abc123", params.get("gclid"));
        // The click time is sent in milliseconds: the service's 100 seconds × 1000 = 100,000.
        assertEquals(100_000L, params.get("referrer_click_time"));
        assertEquals("1.0", params.get("install_version"));

        service.referrer = "utm_medium=organic";
        // The source is already stored as cpc, so a second record with an organic referrer changes
        // neither the stored source nor the count of gclid events.
        record();
        assertEquals("cpc", ConfigPrefs.getInstallSource(app));
        assertEquals(1, tracker.names.stream().filter("track_gclid"::equals).count());
    }

    @Test
    public void plainOrEmptyReferrerIsOrganicAndAServiceFailureIsReported() {
        // utm_medium=CPC in upper case, with no gclid, also gives cpc, but no gclid event is sent.
        service.referrer = "utm_medium=CPC";
        record();
        assertEquals("cpc", ConfigPrefs.getInstallSource(app));
        assertFalse(tracker.names.contains("track_gclid"));

        for (String referrer : new String[] {"utm_source=news&utm_medium=email", ""}) {
            // The stored source is reset to unknown so that each pass decides again rather than
            // keeping the previous result.
            ConfigPrefs.setInstallSource(app, "unknown");
            service.referrer = referrer;
            record();
            // A referrer with another medium and an empty referrer both give organic.
            assertEquals(referrer, "organic", ConfigPrefs.getInstallSource(app));
        }

        ConfigPrefs.setInstallSource(app, "unknown");
        service.fail = true;
        record();
        // When the service throws, the stored source stays unknown and the failure is tracked with
        // the exception's simple class name as the reason.
        assertEquals("unknown", ConfigPrefs.getInstallSource(app));
        int at = tracker.names.indexOf("install_source_failed");
        assertEquals("RemoteException", tracker.params.get(at).get("reason"));
    }
}
