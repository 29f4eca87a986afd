/*
 * Base class for the SDK tests. It runs one test server per test class and resets the SDK before
 * each class and after each test by clearing Tracker's private initialized flag by reflection. SDK
 * work runs on its own threads, so the helpers poll: mine() reads received events, filtered to
 * this install's _uuid, and query(), states(), awaitQuery() and awaitStates() read se_track.db
 * directly. insertRows() writes stored events that the SDK later picks up. restart() and countAt()
 * combine these to start the SDK again or count retries.
 */
package app.track;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import standin.EventReceiver;
import standin.StandInServer;

/**
 * Test support for the analytics SDK. MainApplication starts the SDK once per JVM (Tracker
 * refuses a second init); tests call resetSdk() before the next application is created
 * (@BeforeClass and @After), so that each test's MainApplication starts it afresh once the
 * earlier SDK work is done. SDK tests extend it: the stand-in server runs for the test class.
 */
public abstract class TrackTestSupport {

    protected static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Resets before the server starts, so that an SDK left running by an earlier class can be
        // initialized again.
        resetSdk();
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void resetAfterTest() throws Exception {
        // JUnit runs this after the subclasses' @After methods.
        resetSdk();
    }

    public static void resetSdk() throws Exception {
        // Waits for work in flight first. Clearing the flag while workers still run would let
        // their events reach the next test.
        awaitIdle();
        // initialized is private, so reflection swaps in a new AtomicBoolean that is false, and
        // the next init can run again.
        Field initialized = Tracker.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(Tracker.getInstance(), new AtomicBoolean(false));
        // enabled is reachable directly because the tests share Tracker's package.
        Tracker.getInstance().enabled = false;
    }

    /**
     * Waits (up to 10 s) until no SDK worker thread (director, uploaders, HTTP) has been running or
     * blocked for 5 looks in a row, so the work of an earlier test cannot reach the next one.
     */
    private static void awaitIdle() throws InterruptedException {
        // Threads are matched only by these exact names.
        Set<String> workers = Set.of("SE_TRACK", "SE_REPORT", "SE_RECORD_LOG_REPORT", "SE_HTTP", "SE_ADID");
        // One look every 20 ms, and any busy look sets the run back to zero. Five quiet looks in a
        // row means about 100 ms of quiet. After 10000 ms the wait ends without failing, even if a
        // worker is still busy.
        for (int idleLooks = 0, waited = 0; idleLooks < 5 && waited < 10000; waited += 20) {
            boolean busy = false;
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                Thread.State state = thread.getState();
                // WAITING and TIMED_WAITING count as idle, so a worker parked on its queue or
                // sleeping between polls does not hold up the wait.
                busy |= workers.contains(thread.getName()) && (state == Thread.State.RUNNABLE || state == Thread.State.BLOCKED);
            }
            idleLooks = busy ? 0 : idleLooks + 1;
            Thread.sleep(20);
        }
    }

    /**
     * Starts the SDK again with config, once this test's first events are out.
     */
    public static void restart(SdkConfig config) throws Exception {
        // Waits for this launch's start and an empty store, so that the reset does not interrupt
        // sends in progress.
        mine(server.events, "_appStart", 1);
        awaitStates("se_track_event", -1);
        resetSdk();
        // Uses the same app key and tenant id that the tests check on sent events.
        Tracker.getInstance().init(RuntimeEnvironment.getApplication(), "APP_KEY", "TENANT_ID", config);
    }

    /**
     * Counts the tries of the batch that the event named name leads (later batches may carry it
     * too), answering each request at path with "OK", which the SDK cannot read.
     */
    public static AtomicInteger countAt(String path, String name) {
        AtomicInteger count = new AtomicInteger();
        server.handle(path, exchange -> {
            // Reads the whole body, because the first event name decides whether this try counts.
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            int first = body.indexOf("\"_event_name\":");
            // Counts only if the first "_event_name" in the body belongs to name. For example, a
            // body that starts with "trigger" and then has name does not count. The match needs no
            // space after the colon.
            if (first >= 0 && first == body.indexOf("\"_event_name\":\"" + name + "\"")) {
                count.incrementAndGet();
            }
            byte[] answer = "OK".getBytes(StandardCharsets.UTF_8);
            // A 200 whose body the SDK cannot read, so the batch is tried again.
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        return count;
    }

    /**
     * Waits up to 10 s for count to reach atLeast, then 300 ms more for any further tries.
     */
    public static void await(AtomicInteger count, int atLeast) throws InterruptedException {
        for (int waited = 0; count.get() < atLeast && waited < 10000; waited += 50) {
            Thread.sleep(50);
        }
        // Sleeps 300 ms even after reaching atLeast, or after a timeout, so that extra tries show
        // up in count.
        Thread.sleep(300);
    }

    /**
     * The events of this test's install (its own _uuid) that the receiver kept under name.
     */
    public static List<JSONObject> mine(EventReceiver receiver, String name, int count) throws InterruptedException {
        // Events from earlier tests' installs carry other uuids and are left out.
        String uuid = SdkGlobal.getInstance().getInstallState().getUuid();
        List<JSONObject> found = new ArrayList<>();
        // Up to 201 looks, rebuilding found each time. What was found is returned even when it is
        // fewer than count, and count 0 returns at the first look.
        for (int waited = 0; waited <= 10000; waited += 50) {
            found.clear();
            for (JSONObject event : receiver.events(name)) {
                if (uuid.equals(event.optString("_uuid"))) {
                    found.add(event);
                }
            }
            // Uses >=, so more events than count can be returned; callers check the exact size.
            if (found.size() >= count) {
                break;
            }
            Thread.sleep(50);
        }
        return found;
    }

    /**
     * States of the rows in table (se_track_event or se_record_log), in id order.
     */
    public static List<Integer> states(String table) {
        List<Integer> states = new ArrayList<>();
        // Rows come back in insertion order; a table with no rows gives an empty list.
        for (String state : query("select state from " + table + " order by id")) {
            states.add(Integer.valueOf(state));
        }
        return states;
    }

    /**
     * The SDK database's answer to sql, one string per row (columns joined by "|").
     */
    public static List<String> query(String sql) {
        List<String> rows = new ArrayList<>();
        File path = RuntimeEnvironment.getApplication().getDatabasePath("se_track.db");
        // No database file yet means no rows, not an error.
        if (!path.exists()) {
            return rows;
        }
        // Opens its own read-only connection and closes it afterwards, so nothing stays open
        // between checks.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor cursor = db.rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // A NULL column is appended as the text "null".
                    row.append(i == 0 ? "" : "|").append(cursor.getString(i));
                }
                rows.add(row.toString());
            }
        } finally {
            db.close();
        }
        return rows;
    }

    /**
     * Waits up to 10 s for query(sql) to give expected, and returns its last answer.
     */
    public static List<String> awaitQuery(String sql, List<String> expected) throws InterruptedException {
        // Returns the last answer even if it never matched, so assertEquals can show the actual
        // rows.
        List<String> rows = query(sql);
        for (int waited = 0; !rows.equals(expected) && waited < 10000; waited += 50) {
            Thread.sleep(50);
            rows = query(sql);
        }
        return rows;
    }

    /**
     * Writes rows straight into se_track_event in one transaction: {name, state, ts,
     * importanceLevel} each, with an event payload of this test's install; row i's id is name#i.
     */
    public static void insertRows(Object[][] rows) throws Exception {
        // Payloads carry this install's uuid, so mine() finds them when the SDK sends them.
        String uuid = SdkGlobal.getInstance().getInstallState().getUuid();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("se_track.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // A single transaction, so the SDK sees either all the rows or none of them.
        db.beginTransaction();
        try {
            for (int i = 0; i < rows.length; i++) {
                Object[] row = rows[i];
                // The id comes from the row's position in the array; the row {"sending", …} at
                // index 1 gets "sending#1".
                String id = row[0] + "#" + i;
                ContentValues values = new ContentValues();
                values.put("eventData", new JSONObject().put("_type", "event").put("_event_name", row[0])
                        .put("_event_id", id).put("_uuid", uuid).put("_ts", row[2])
                        .put("properties", new JSONObject()).toString());
                values.put("eventId", id);
                values.put("state", (Integer) row[1]);
                // ts and tms both take row[2].
                values.put("ts", ((Number) row[2]).longValue());
                values.put("tms", ((Number) row[2]).longValue());
                values.put("trackEventName", (String) row[0]);
                // row[1] and row[3] must be Integer objects, or the casts throw.
                values.put("importanceLevel", (Integer) row[3]);
                db.insert("se_track_event", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Waits up to 10 s until the table holds only rows in state (none at all for state -1).
     */
    public static List<Integer> awaitStates(String table, int state) throws InterruptedException {
        List<Integer> states = states(table);
        for (int waited = 0; waited < 10000; waited += 50) {
            // With state −1 the wait is for an empty table. Otherwise it needs at least one row,
            // and every row must be in state. The last states are returned either way.
            boolean done = state < 0 ? states.isEmpty() : !states.isEmpty() && states.stream().allMatch(s -> s == state);
            if (done) {
                break;
            }
            Thread.sleep(50);
            states = states(table);
        }
        return states;
    }
}
