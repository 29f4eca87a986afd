/*
 * Checks that EasyTracker.sendEvent reports, through its return value, whether an event passes the
 * configured blacklist and whitelist.
 */
package app.tracker;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class EasyTrackerTest {

    @After
    public void clearLists() {
        // The tracker is a shared instance, so both lists are reset to null after each test to
        // keep them from leaking into the next.
        EasyTracker.getInstance().setEventWhitelist(null);
        EasyTracker.getInstance().setEventBlacklist(null);
    }

    @Test
    public void whiteAndBlackListsFilterEvents() {
        EasyTracker tracker = EasyTracker.getInstance();
        // With no lists set, any name is accepted, even with null params.
        assertTrue(tracker.sendEvent("any", null));

        tracker.setEventBlacklist(Set.of("noisy"));
        assertFalse(tracker.sendEvent("noisy", EasyTracker.EventParams.reasonParams("r")));
        assertTrue(tracker.sendEvent("other", new EasyTracker.EventParams().putInt("n", 1).toMap()));

        // With a whitelist set, "other" is refused although it is not blacklisted, so only listed
        // names get through.
        tracker.setEventWhitelist(Set.of("wanted"));
        assertTrue(tracker.sendEvent("wanted", EasyTracker.EventParams.commonParams("v")));
        assertFalse(tracker.sendEvent("other", null));
    }
}
