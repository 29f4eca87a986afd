/*
 * Exercises the tracker's upload path against a local event server from TrackTestSupport. Events
 * are written to the se_track_event table, posted in batches, and their rows are removed once the
 * server accepts them. Each test waits for its own events with mine, then uses awaitStates with -1
 * to check that the table has emptied. The failure case points api.url at a path whose answers the
 * tracker cannot read, checks that the row is kept, and then checks that it is sent later.
 */
package app.track;

import static org.junit.Assert.*;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import ai.photo.art.style.avatar.cartoon.MainActivity;
import app.tracker.EasyTracker;
import standin.EventReceiver;

@RunWith(RobolectricTestRunner.class)
public class UploadTest extends TrackTestSupport {

    @After
    public void reset() throws Exception {
        // Restores the upload endpoint after every test, because the retry test points api.url at
        // another path and the system property is shared by all tests.
        System.setProperty("api.url", server.baseUrl());
    }

    @Test
    public void screenEventIsStoredSentAndDeleted() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        EasyTracker.getInstance().sendEvent("feedback", new EasyTracker.EventParams().putString("value1", "x").toMap());
        List<JSONObject> sent = TrackTestSupport.mine(server.events, "feedback", 1);
        assertEquals(1, sent.size());
        // The test expects this event to carry _event_type 4 and to carry its params under
        // custom_properties.
        assertEquals(4, sent.get(0).getInt("_event_type"));
        assertEquals("x", sent.get(0).getJSONObject("custom_properties").getString("value1"));
        // An empty list here means no rows are left in the table, so a sent event has also been
        // deleted.
        assertEquals(List.of(), TrackTestSupport.awaitStates("se_track_event", -1));
    }

    @Test
    public void backlogGoesOutInBatchesOfAtMost100WithoutDuplicates() throws Exception {
        // Waits first for the app start event and an empty table, so the backlog rows are the only
        // pending ones.
        TrackTestSupport.mine(server.events, "_appStart", 1);
        TrackTestSupport.awaitStates("se_track_event", -1);
        // 150 rows is more than one batch of 100, so at least two uploads are needed to clear
        // them.
        Object[][] rows = new Object[150][];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new Object[]{"backlog", 3, i, 101};
        }
        TrackTestSupport.insertRows(rows);

        // Two fresh events prompt uploads, and those uploads also pick up the inserted backlog.
        Tracker.getInstance().track("now", null);
        Tracker.getInstance().track("then", null);
        assertEquals(150, TrackTestSupport.mine(server.events, "backlog", 150).size());
        assertEquals(List.of(), TrackTestSupport.awaitStates("se_track_event", -1));
        Set<String> ids = new HashSet<>();
        for (EventReceiver.Batch batch : server.events.batches()) {
            assertTrue(batch.events.size() <= 100);
            for (JSONObject event : batch.events) {
                // Set.add returns false on a repeated id, which fails the test and names the
                // offending event.
                assertTrue("sent twice: " + event, ids.add(event.getString("_event_id")));
            }
        }
    }

    @Test
    public void unreadableAnswerKeepsTheBatchWhichRetriesThenWaitsAndGoesOutLater() throws Exception {
        TrackTestSupport.mine(server.events, "_appStart", 1);
        TrackTestSupport.awaitStates("se_track_event", -1);
        // Counts requests to the garbled path that contain the offline event.
        AtomicInteger attempts = TrackTestSupport.countAt("/garbled/", "offline");
        System.setProperty("api.url", server.baseUrl() + "garbled/");

        Tracker.getInstance().track("offline", null);
        TrackTestSupport.await(attempts, 3);
        // The row is not deleted after the failed tries; the test expects it to be left with state
        // 3.
        assertEquals(List.of(3), TrackTestSupport.awaitStates("se_track_event", 3));
        assertEquals("first try and 2 retries", 3, attempts.get());

        // Once the endpoint is valid again, a new event triggers an upload that also carries the
        // kept event.
        System.setProperty("api.url", server.baseUrl());
        Tracker.getInstance().track("online", null);
        assertEquals(1, TrackTestSupport.mine(server.events, "online", 1).size());
        assertEquals(1, TrackTestSupport.mine(server.events, "offline", 1).size());
        assertEquals(List.of(), TrackTestSupport.awaitStates("se_track_event", -1));
    }
}
