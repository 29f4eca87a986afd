/*
 * Tests the SDK's event store in se_track_event, with rows written directly through insertRows and
 * checked with SQL queries. A send takes the new event plus the stored rows in states 0, 3 and 4,
 * importance 100 first, and leaves rows in state 1 alone. When the store goes over 10000 rows, the
 * oldest rows are dropped and a _delete event is sent. A delivered A/B-test event leaves a row in
 * se_shunt. settle() first lets the launch's own events go out, so the inserted rows are the only
 * stored ones.
 */
package app.track;

import static org.junit.Assert.*;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.track2.EventType;
import app.track2.TrackEvent;
import app.util.Constants;
import standin.EventReceiver;

@RunWith(RobolectricTestRunner.class)
public class StoreTest extends TrackTestSupport {

    private static void settle() throws Exception {
        TrackTestSupport.mine(server.events, "_appStart", 1);
        TrackTestSupport.awaitStates("se_track_event", -1);
    }

    @Test
    public void batchTakesPendingRowsInstallFirstAndLeavesSendingOnes() throws Exception {
        settle();
        // Each row is {name, state, ts, importance}. Only the install row has importance 100; the
        // others have 101.
        TrackTestSupport.insertRows(new Object[][]{
                {"pending", 0, 5, 101}, {"sending", 1, 1, 101}, {"sent", 2, 2, 101},
                {"failed", 3, 3, 101}, {"queued", 4, 4, 101}, {"install", 3, 9, 100}});
        Tracker.getInstance().track("trigger", null);
        assertEquals(1, TrackTestSupport.mine(server.events, "trigger", 1).size());
        EventReceiver.Batch batch = server.events.batches().stream()
                .filter(b -> "trigger".equals(b.events.get(0).optString("_event_name"))).findFirst().get();
        List<String> names = new ArrayList<>();
        for (JSONObject event : batch.events) {
            names.add(event.getString("_event_name"));
        }
        // After the trigger comes the importance-100 row, then the rest by ts: failed (3), queued
        // (4), pending (5). The state of a row does not change its place.
        assertEquals(List.of("trigger", "install", "failed", "queued", "pending"), names);
        // Rows in state 1 are neither sent nor removed. Every other row is gone from the table
        // once the batch is delivered.
        assertEquals(List.of("sending|1"),
                TrackTestSupport.awaitQuery("select trackEventName, state from se_track_event", List.of("sending|1")));
    }

    @Test
    public void storeAbove10000RowsDropsTheOldestAndSendsDelete() throws Exception {
        settle();
        // Inserts 10001 rows in state 1, with ts from 0 to 10000, so that none of them is sent.
        Object[][] rows = new Object[10001][];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new Object[]{"old", 1, i, 101};
        }
        TrackTestSupport.insertRows(rows);
        Tracker.getInstance().track("trigger", null);
        JSONObject delete = TrackTestSupport.mine(server.events, "_delete", 1).get(0);
        assertEquals(Constants.INTERNAL_APP_KEY, delete.getString("_appkey"));
        // 100 rows are dropped, those with ts 0 to 99. That leaves 10001 − 100 = 9901 rows, the
        // oldest with ts 100.
        assertEquals(List.of("9901|100"),
                TrackTestSupport.awaitQuery("select count(*), min(ts) from se_track_event", List.of("9901|100")));
    }

    @Test
    public void deliveredAbTestEventLeavesAShuntRow() throws Exception {
        settle();
        // The track source, event type name and category are stored in se_shunt as subjectId,
        // groupId and entityId.
        TrackEvent shunt = new TrackEvent(EventType.TRACK_EVENT_TYPE_ABTESTING_SHUNT, "", null, null, null);
        shunt.setTrackSource("experiment-1");
        shunt.setEventTypeName("button_color");
        shunt.setEventCategory("group-b");
        Tracker.getInstance().dispatch(shunt);
        assertEquals(1, TrackTestSupport.mine(server.events, "_abtesting_shunt", 1).size());
        List<String> row = List.of("experiment-1|button_color|group-b|APP_KEY");
        // The row is written only after delivery, so the wait follows the _abtesting_shunt check.
        assertEquals(row, TrackTestSupport.awaitQuery("select subjectId, groupId, entityId, appkey from se_shunt", row));
    }
}
