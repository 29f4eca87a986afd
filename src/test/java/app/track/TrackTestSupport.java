package app.track;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import standin.EventReceiver;

/**
 * Test support for the analytics SDK. MainApplication starts the SDK once per JVM (Tracker
 * refuses a second init); tests call resetSdk() before the next application is created
 * (@BeforeClass and @After), so that each test's MainApplication starts it afresh.
 */
public final class TrackTestSupport {

    private TrackTestSupport() {
    }

    public static void resetSdk() throws Exception {
        Field initialized = Tracker.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(Tracker.getInstance(), new AtomicBoolean(false));
        Tracker.getInstance().enabled = false;
    }

    /**
     * The events of this test's install (its own _uuid) that the receiver kept under name.
     */
    public static List<JSONObject> mine(EventReceiver receiver, String name, int count) throws InterruptedException {
        String uuid = SdkGlobal.getInstance().getInstallState().getUuid();
        List<JSONObject> found = new ArrayList<>();
        for (int waited = 0; waited <= 10000; waited += 50) {
            found.clear();
            for (JSONObject event : receiver.events(name)) {
                if (uuid.equals(event.optString("_uuid"))) {
                    found.add(event);
                }
            }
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
        File path = RuntimeEnvironment.getApplication().getDatabasePath("se_track.db");
        if (!path.exists()) {
            return states;
        }
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor cursor = db.rawQuery("select state from " + table + " order by id", null)) {
            while (cursor.moveToNext()) {
                states.add(cursor.getInt(0));
            }
        } finally {
            db.close();
        }
        return states;
    }

    /**
     * Waits up to 10 s until the table holds only rows in state (none at all for state -1).
     */
    public static List<Integer> awaitStates(String table, int state) throws InterruptedException {
        List<Integer> states = states(table);
        for (int waited = 0; waited < 10000; waited += 50) {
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
