/*
 * Tests LicenseManager on the Robolectric application. setLicense stores the licence under
 * LicenseInfo in the LicenseProfile prefs in a form that does not contain the plain JSON keys,
 * getLicense reads it back, and isPro decides from the licence type. Each real change posts a
 * LicenseChangedEvent and records a license_change event. Before each test the static singleton is
 * cleared by reflection so it binds to this test's application, the test subscribes itself on the
 * default EventBus and a RecordingTracker is installed; afterwards both are undone, and the
 * licence is reset to null at both ends so tests cannot see each other's state.
 */
package app.license;

import static org.junit.Assert.*;

import android.content.Context;

import app.billing.FreeLicense;
import app.billing.License;
import app.billing.LicenseSource;
import app.billing.LicenseStatus;
import app.billing.LifetimeLicense;
import app.billing.SubscriptionLicense;
import app.billing.TrialLicense;
import app.core.PrefStore;
import app.tracker.RecordingTracker;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The licence store: encrypted storage, the Pro rule, the change event and its tracking.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenseManagerTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final PrefStore profile = new PrefStore("LicenseProfile");
    private final List<LicenseManager.LicenseChangedEvent> events = new ArrayList<>();
    private RecordingTracker tracked;
    private LicenseManager manager;

    @Subscribe
    public void onLicenseChanged(LicenseManager.LicenseChangedEvent event) {
        events.add(event);
    }

    /**
     * Writes null or a value into the private static field named instance of cls; used to drop the
     * cached LicenseManager.
     */
    private static void setStatic(Class<?> cls, Object value) throws Exception {
        Field field = cls.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, value);
    }

    @Before
    public void start() throws Exception {
        setStatic(LicenseManager.class, null); // bound to this test's application
        manager = LicenseManager.getInstance(app);
        manager.setLicense(null);
        EventBus.getDefault().register(this);
        tracked = RecordingTracker.install();
    }

    @After
    public void stop() throws Exception {
        EventBus.getDefault().unregister(this);
        RecordingTracker.uninstall();
        manager.setLicense(null);
    }

    /**
     * Gives a bare licence the Play source and OK status and returns it, so licences can be built
     * inline in a setLicense call.
     */
    private static <T extends License> T license(T license) {
        license.source = LicenseSource.PLAY_PRO_IAB;
        license.setStatus(LicenseStatus.OK);
        return license;
    }

    @Test
    public void licenceIsStoredEncryptedReadBackPostedAndTracked() {
        assertFalse("no licence, and the remote config device list grants nothing", manager.isPro());

        manager.setLicense(LicenseManager.newProLifetimeLicense(LicenseSource.PLAY_PRO_IAB, LicenseStatus.OK));
        String stored = profile.getString(app, "LicenseInfo", null);
        assertNotNull(stored);
        // The stored value lacks the license_source_type key, so it is not the plain JSON form
        // that the last test writes by hand.
        assertFalse(stored.contains("license_source_type"));
        License read = manager.getLicense();
        assertTrue(read instanceof LifetimeLicense);
        assertEquals(LicenseSource.PLAY_PRO_IAB, read.source);
        assertTrue(manager.isPro());
        // One event after the first setLicense, and the tracker's newest entry records the move
        // from no licence to ProLifetime.
        assertEquals(1, events.size());
        int last = tracked.names.size() - 1;
        assertEquals("license_change {value1=empty_to_ProLifetime}", tracked.names.get(last) + " " + tracked.params.get(last));

        manager.setLicense(LicenseManager.newProLifetimeLicense(LicenseSource.PLAY_PRO_IAB, LicenseStatus.OK));
        // Setting an equal lifetime licence again posts no further event, so an event needs a
        // change in value, not just a call.
        assertEquals("an equal licence changes nothing", 1, events.size());
    }

    @Test
    public void onlyLifetimeAndSubscriptionLicencesArePro() {
        SubscriptionLicense subs = LicenseManager.newPlayIabLicense();
        // These fields must survive the store and read round trip, checked below through endMillis
        // and purchaseToken.
        subs.startMillis = 1_700_000_000_000L;
        subs.endMillis = 1_702_592_000_000L;
        subs.orderId = "token-9";
        subs.purchaseToken = "pro_subs_1m";
        manager.setLicense(subs);
        SubscriptionLicense read = (SubscriptionLicense) manager.getLicense();
        assertEquals(subs.endMillis, read.endMillis);
        assertEquals("pro_subs_1m", read.purchaseToken);
        assertTrue(manager.isPro());

        TrialLicense trial = license(new TrialLicense());
        trial.startMillis = subs.startMillis;
        trial.endMillis = subs.endMillis;
        manager.setLicense(trial);
        // A trial covering the same period as the subscription is still not Pro.
        assertFalse(manager.isPro());

        manager.setLicense(license(new LifetimeLicense()));
        manager.setLicense(license(new FreeLicense()));
        assertFalse(manager.isPro());
        // Replacing the lifetime licence with a free one writes 5 under LicenseDowngraded; -1
        // would show that nothing was written.
        assertEquals("lifetime from Play to free is downgrade 5", 5, profile.getInt(app, "LicenseDowngraded", -1));
    }

    @Test
    public void aLicenceNotEncryptedUnderThisDevicesKeyGrantsNothing() {
        // Plain JSON put directly under LicenseInfo does not read as a licence: getLicense gives
        // null and isPro false.
        profile.putString(app, "LicenseInfo", "{\"type\":1,\"license_source_type\":3,\"status\":1}");
        assertNull(manager.getLicense());
        assertFalse(manager.isPro());
    }
}
