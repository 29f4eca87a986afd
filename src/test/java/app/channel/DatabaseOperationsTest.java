/*
 * Checks the two method-call wrappers used for database operations. ChannelMethodCall is built
 * from a call decoded from JSON and forwards its replies to a ResultCallback. MapMethodCall is
 * built from one batch entry map and collects its outcome into a results list. Recorder turns
 * every reply into one list element, so both the order and the content can be compared.
 */
package app.channel;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.messaging.JsonMethodCodec;
import app.messaging.MethodChannel;
import app.messaging.StringCodecs;

@RunWith(RobolectricTestRunner.class)
public class DatabaseOperationsTest {

    /** Records what reaches the channel's reply. */
    static class Recorder implements MethodChannel.ResultCallback {
        final List<Object> calls = new ArrayList<>();

        public void success(Object result) {
            calls.add(result);
        }

        public void error(String code, String message, Object details) {
            // Errors are flattened to code:message:details, so a null details value shows as the
            // text null.
            calls.add(code + ":" + message + ":" + details);
        }
    }

    /**
     * One batch entry inserting the value 7; only noResult varies between callers.
     */
    private static Map<String, Object> batchEntry(boolean noResult) {
        Map<String, Object> entry = new HashMap<>();
        entry.put("method", "insert");
        entry.put("sql", "INSERT INTO t VALUES (?)");
        entry.put("arguments", List.of(7));
        entry.put("noResult", noResult);
        return entry;
    }

    @Test
    public void operationsReportResultsAndErrorsInSqfliteShapes() {
        String json = "{\"method\":\"execute\",\"args\":{\"sql\":\"INSERT INTO t VALUES (?, ?)\",\"arguments\":[7,null],"
                + "\"noResult\":false,\"continueOnError\":true,\"inTransaction\":false,\"transactionId\":3}}";
        Recorder recorder = new Recorder();
        // The JSON text goes through the string codec to bytes and back through the JSON method
        // codec, as a real call arrives.
        ChannelMethodCall call = new ChannelMethodCall(
                JsonMethodCodec.INSTANCE.decodeMethodCall(StringCodecs.INSTANCE.encode(json)), recorder);
        assertEquals("execute", call.getMethod());
        assertEquals("INSERT INTO t VALUES (?, ?)", call.getSqlStatement().getSql());
        // continueOnError set to true is what isLenient reports.
        assertTrue(call.isLenient());
        assertEquals(Boolean.FALSE, call.getInTransaction());
        assertEquals(Integer.valueOf(3), call.getTransactionId());
        assertFalse(call.getNoResult());
        // The SQL map keeps the null argument; Arrays.asList is needed because List.of rejects
        // nulls.
        assertEquals(Map.of("sql", "INSERT INTO t VALUES (?, ?)", "arguments", Arrays.asList(7, null)), SqlMapper.toSqlMap(call));
        call.success(1L);
        call.error("sqlite_error", "no such table", null);
        // Both replies reach the callback in call order; the second does not replace the first.
        assertEquals(List.of(1L, "sqlite_error:no such table:null"), recorder.calls);

        MapMethodCall entry = new MapMethodCall(batchEntry(false), false);
        List<Map<String, Object>> results = new ArrayList<>();
        entry.success(5);
        // collectSuccess adds the stored result under the result key; collectError below adds
        // code, message and data under the error key.
        entry.collectSuccess(results);
        entry.error("E", "failed", "d");
        entry.collectError(results);
        Map<String, Object> error = new HashMap<>();
        error.put("code", "E");
        error.put("message", "failed");
        error.put("data", "d");
        assertEquals(List.of(Map.of("result", 5), Map.of("error", error)), results);
        Recorder sent = new Recorder();
        // sendError hands the stored error to a callback rather than to the results list.
        entry.sendError(sent);
        assertEquals(List.of("E:failed:d"), sent.calls);
    }

    @Test
    public void noResultEntriesAddNothingAndMissingFlagsReadFalse() {
        // With noResult set to true, neither outcome adds anything to results.
        MapMethodCall quiet = new MapMethodCall(batchEntry(true), true);
        List<Map<String, Object>> results = new ArrayList<>();
        quiet.success(1);
        quiet.collectSuccess(results);
        quiet.collectError(results);
        assertTrue(results.isEmpty());
        assertEquals("insert", quiet.getMethod());
        // Flags absent from the entry read as false for isLenient and as null for the transaction
        // fields.
        assertFalse(quiet.isLenient());
        assertNull(quiet.getInTransaction());
        assertNull(quiet.getTransactionId());
    }
}
