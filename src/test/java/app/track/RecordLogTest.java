/*
 * Checks the SDK's own diagnostic records, which arrive as sesdk_record_log events under the
 * internal app key. For this install's _appInstall, two records arrive besides any advertising-id
 * record, and their se_record_log rows are cleared once sent. After a restart in debug mode,
 * events go to the receiver's debug path, and a record reported there is not sent.
 */
package app.track;

import static org.junit.Assert.*;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.analytics.EventBuilder;
import app.util.Constants;
import standin.EventReceiver;

@RunWith(RobolectricTestRunner.class)
public class RecordLogTest extends TrackTestSupport {

    @Test
    public void installRecordsReachTheSdkLogReceiverSigned() throws Exception {
        // Waits for three records, and one of them may be the advertising-id record removed below.
        // Counting only the rest keeps the check independent of that record.
        List<JSONObject> records = TrackTestSupport.mine(server.events, "sesdk_record_log", 3);
        records.removeIf(r -> r.optJSONObject("custom_properties").optInt("code") == 20019); // advertising id
        assertEquals(2, records.size());
        for (JSONObject record : records) {
            assertEquals(Constants.INTERNAL_APP_KEY, record.getString("_appkey"));
            assertEquals("_appInstall", record.getJSONObject("custom_properties").getString("event_name"));
        }
        assertTrue(records.stream().anyMatch(r -> r.optJSONObject("custom_properties").optInt("code") == 20006));
        // Once the records are delivered, se_record_log holds no rows.
        assertEquals(List.of(), TrackTestSupport.awaitStates("se_record_log", -1));
    }

    @Test
    public void debugModeSendsEventsToTheDebugPathAndNoRecords() throws Exception {
        // Lets the install's three records arrive and their rows drain before the restart, so they
        // are not confused with anything sent afterwards.
        TrackTestSupport.mine(server.events, "sesdk_record_log", 3);
        TrackTestSupport.awaitStates("se_record_log", -1);
        TrackTestSupport.restart(new SdkConfig.Builder().enable().setDebugMode(true).build());

        // Reported while in debug mode; the total of 3 records checked below shows that it never
        // went out.
        EventBuilder.reportEvent(20005, "in debug", null, "Test", "debug()", 0);
        Tracker.getInstance().track("debug_marker", null);
        assertEquals(1, TrackTestSupport.mine(server.events, "debug_marker", 1).size());
        // Every batch that carries the marker must have been sent to PATH plus "debug".
        for (EventReceiver.Batch batch : server.events.batches()) {
            if (batch.events.stream().anyMatch(e -> "debug_marker".equals(e.optString("_event_name")))) {
                assertEquals(EventReceiver.PATH + "debug", batch.path);
            }
        }
        assertEquals(List.of(), TrackTestSupport.awaitStates("se_record_log", -1));
        // With count 0, mine returns at its first look, so this counts the records already
        // received without waiting.
        assertEquals(3, TrackTestSupport.mine(server.events, "sesdk_record_log", 0).size());
    }
}
