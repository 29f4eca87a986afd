/*
 * Opens the SDK's SQLite database and creates its three tables. Stored events and self-log records
 * share one column layout, so a row of either table maps to TrackEvent.
 */
package app.event;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SDK's database: stored events, self-log records and A/B shunt records.
 */
class TrackDbHelper extends SQLiteOpenHelper {

    private static final String NAME = "se_track.db";
    private static final int VERSION = 1;
    /**
     * This layout is used by both se_track_event and se_record_log, so a change here alters both
     * tables.
     */
    private static final String ROW_COLUMNS = "(id INTEGER PRIMARY KEY AUTOINCREMENT, eventData TEXT, "
            + "eventId TEXT, ts INTEGER, state INTEGER, tms INTEGER, trackEventName TEXT, importanceLevel INTEGER)";

    TrackDbHelper(Context context) {
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists se_track_event " + ROW_COLUMNS);
        db.execSQL("create table if not exists se_record_log " + ROW_COLUMNS);
        db.execSQL("create table if not exists se_shunt (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "subjectId TEXT, groupId TEXT, entityId TEXT, appkey TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops all three tables with their rows before rebuilding them, so
        // raising VERSION discards every unsent event and shunt record.
        db.execSQL("drop table if exists se_track_event");
        db.execSQL("drop table if exists se_record_log");
        db.execSQL("drop table if exists se_shunt");
        onCreate(db);
    }
}
