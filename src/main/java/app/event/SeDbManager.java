/*
 * Persists analytics events in the SQLite table se_track_event and log entries in se_record_log,
 * and adds rows to se_shunt, all through one process-wide instance that needs init before any
 * other call. Callers insert rows, read batches filtered by the integer state column, move rows
 * between states, delete reported rows by eventId, and trim tables that grow past a row cap. Read
 * batches are ordered by importanceLevel and then ts, and most read paths pass each event to
 * InstallReferrerInjector before returning it. Most methods synchronize on the instance, so their
 * calls run one at a time. Failures are caught, logged and reported rather than propagated, so a
 * failed read returns an empty list or false.
 */
package app.event;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.analytics.EventBuilder;
import app.analytics.InClauseBuilder;
import app.analytics.InstallReferrerInjector;
import app.analytics.SpHelper;
import app.track.SdkGlobal;
import app.track.Tracker;
import app.track2.EventType;

import app.util.DataCheckUtils;

import java.util.ArrayList;
import java.util.List;

public final class SeDbManager {
    // 单例，由静态内部类持有实例
    private static final class SingletonHolder {
        /**
         * The JVM initializes this holder class once, on the first getInstance call, so concurrent
         * first callers all get the same instance without an explicit lock.
         */
        private static final SeDbManager INSTANCE = new SeDbManager();
    }

    private SeDbManager() {
    }

    public static SeDbManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Stays null until init gets a non-null context. Every database method dereferences it first
     * inside its try block, so before init the call throws there and is logged, and read methods
     * return an empty list or false.
     */
    private TrackDbHelper dbHelper;

    /**
     * 初始化
     *
     * @param context 上下文
     */
    public synchronized void init(Context context) {
        // A null context leaves any helper from an earlier init in place. A later init with a
        // valid context replaces it with a new helper.
        if (DataCheckUtils.isNull(context)) {
            SdkGlobal.getInstance().getReporter().logMessage("SolarEngineSDK.SeDbManager", "database init falied,context is null");
            return;
        }
        dbHelper = new TrackDbHelper(context);
    }

    /**
     * 插入事件到数据库
     */
    public synchronized void insertTrackEvent(TrackEvent trackEvent) {
        SQLiteDatabase db = null;
        try {
            // The row is written inside a transaction. The seven column names used here are the
            // ones every read method maps back onto TrackEvent fields.
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("eventData", trackEvent.eventData);
            values.put("eventId", trackEvent.eventId);
            values.put("ts", trackEvent.timestamp);
            values.put("state", trackEvent.state);
            values.put("tms", trackEvent.tms);
            values.put("trackEventName", trackEvent.trackEventName);
            values.put("importanceLevel", trackEvent.importanceLevel);
            db.insert("se_track_event", null, values);
            // This only marks the transaction. The commit happens when endTransaction runs in the
            // finally block, and an exception thrown before this line makes endTransaction roll
            // back instead.
            db.setTransactionSuccessful();

            // For the _appInstall event the insert outcome is also stored in SpHelper:
            // install_insert true with install_state 201 on this path, false with 101 in the catch
            // block, followed by a 20004 log report.
            if (trackEvent.trackEventName.equals("_appInstall")) {
                SpHelper.putBool("install_insert", true);
                SpHelper.putInt("install_state", 201);
                EventBuilder.reportLog(20004, "_appInstall event insert success", trackEvent, "SolarEngineSDK.SeDbManager", "insert()");
            }

        } catch (Exception e) {
            // The same event-name check runs on the failure path, so only _appInstall events
            // change the stored install flags.
            if (trackEvent.trackEventName.equals("_appInstall")) {
                SpHelper.putBool("install_insert", false);
                SpHelper.putInt("install_state", 101);
            }
            EventBuilder.reportLog(20004, e.toString(), trackEvent, "SolarEngineSDK.SeDbManager", "insert()");
            SdkGlobal.getInstance().getReporter().logException("SolarEngineSDK.SeDbManager", "insert event to db failed", e);
        } finally {
            // db is still null when getWritableDatabase threw, so there is no transaction to end.
            // Otherwise this commits or rolls back the insert.
            if (DataCheckUtils.isNotNull(db)) {
                db.endTransaction();

            }
        }
    }

    /**
     * 插入日志到数据库
     */
    public synchronized void insertRecordLog(TrackEvent trackEvent) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Unlike insertTrackEvent, no explicit transaction is opened, so this single statement
            // commits on its own. The bind array follows the column list order, with
            // trackEvent.timestamp going into ts.
            db.execSQL("insert into se_record_log(eventData,eventId,ts,state,tms,trackEventName,importanceLevel) values (?,?,?,?,?,?,?)",
                    new Object[]{
                            trackEvent.eventData,
                            trackEvent.eventId,
                            trackEvent.timestamp,
                            trackEvent.state,
                            trackEvent.tms,
                            trackEvent.trackEventName,
                            trackEvent.importanceLevel
                    });
        } catch (Exception e) {
            SdkGlobal.getInstance().getReporter().logException("SolarEngineSDK.SeDbManager", "insert recordlog to db failed", e);
        }
    }

    public synchronized void insertShuntRecord(String subjectId, String groupId, String entityId, String appKey) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // One row per call with four bound values in column order. A failure is only logged,
            // with no report event and no state change.
            db.execSQL("insert into se_shunt(subjectId,groupId,entityId,appkey) values (?,?,?,?)",
                    new Object[]{
                            subjectId,
                            groupId,
                            entityId,
                            appKey,
                    });
        } catch (Exception e) {
            SdkGlobal.getInstance().getReporter().logException("SolarEngineSDK.SeDbManager", "insert se shunt to db failed", e);
        }
    }

    /**
     * 查询事件，不删除
     *
     * @param limitNum 数目
     * @return EventData信息集合
     */
    public synchronized List<TrackEvent> getTrackEventsToReport(int limitNum) {
        // Returns only rows in state 3. Order is importanceLevel ascending, then ts ascending.
        // Example: rows (level 1, ts 50), (level 0, ts 90) and (level 0, ts 10) come back as
        // (0,10), (0,90), (1,50). Rows are read, not removed.
        List<TrackEvent> events = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            db.beginTransaction();

            // All arguments are bound as strings, including the limit. In SQLite a limit of 0
            // returns no rows and a negative limit removes the cap.
            cursor = db.rawQuery("select * from se_track_event where state = ? order by importanceLevel asc, ts asc limit ?",
                    new String[]{String.valueOf(3), String.valueOf(limitNum)}
            );
            while (cursor.moveToNext()) {
                TrackEvent trackEvent = new TrackEvent();
                trackEvent.eventData = cursor.getString(cursor.getColumnIndexOrThrow("eventData"));
                trackEvent.eventId = cursor.getString(cursor.getColumnIndexOrThrow("eventId"));
                trackEvent.state = cursor.getInt(cursor.getColumnIndexOrThrow("state"));
                trackEvent.tms = cursor.getLong(cursor.getColumnIndexOrThrow("tms"));
                trackEvent.timestamp = cursor.getLong(cursor.getColumnIndexOrThrow("ts"));
                trackEvent.trackEventName = cursor.getString(cursor.getColumnIndexOrThrow("trackEventName"));
                trackEvent.importanceLevel = cursor.getInt(cursor.getColumnIndexOrThrow("importanceLevel"));
                // Runs after every column is copied, so the injector sees a fully populated event
                // before it joins the list.
                InstallReferrerInjector.addInstallReferrerParams(trackEvent);

                events.add(trackEvent);
            }

            // The transaction here only wraps a read. Marking it successful just lets
            // endTransaction finish without a rollback.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            EventBuilder.reportEvent(20002, e.toString(), null, "SolarEngineSDK.SeDbManager", "findAllOrderByTms(int limitNum)", 0);
            SdkGlobal.getInstance().getReporter().logException("SolarEngineSDK.SeDbManager", "find event data by state failed", e);
        } finally {
            if (DataCheckUtils.isNotNull(cursor)) {
                cursor.close();
            }
            if (DataCheckUtils.isNotNull(db)) {
                db.endTransaction();
            }
        }
        // If a row fails partway through the loop, the events already added are still returned
        // after the failure is logged.
        return events;
    }

    public synchronized List<TrackEvent> getTrackEventsExcluding(int limitNum, String excludeId) {
        List<TrackEvent> events = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            db.beginTransaction();

            // Takes rows in states 4, 0 or 3 and skips the one matching excludeId. Rows whose
            // eventId is NULL also drop out, because a != comparison with NULL is never true in
            // SQL.
            cursor = db.rawQuery("select * from se_track_event where state in (?,?,?) and eventId != ? order by importanceLevel asc, ts asc limit ?",
                    new String[]{String.valueOf(4),
                            String.valueOf(0),
                            String.valueOf(3),
                            excludeId,
                            String.valueOf(limitNum)}
            );
            while (cursor.moveToNext()) {
                TrackEvent trackEvent = new TrackEvent();
                trackEvent.eventData = cursor.getString(cursor.getColumnIndexOrThrow("eventData"));
                trackEvent.eventId = cursor.getString(cursor.getColumnIndexOrThrow("eventId"));
                trackEvent.state = cursor.getInt(cursor.getColumnIndexOrThrow("state"));
                trackEvent.tms = cursor.getLong(cursor.getColumnIndexOrThrow("tms"));
                trackEvent.timestamp = cursor.getLong(cursor.getColumnIndexOrThrow("ts"));
                trackEvent.trackEventName = cursor.getString(cursor.getColumnIndexOrThrow("trackEventName"));
                trackEvent.importanceLevel = cursor.getInt(cursor.getColumnIndexOrThrow("importanceLevel"));
                InstallReferrerInjector.addInstallReferrerParams(trackEvent);

                events.add(trackEvent);
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            EventBuilder.reportEvent(20002, e.toString(), null, "SolarEngineSDK.SeDbManager", "findAllOrderByTms(int limitNum, String eventId)", 0);
            SdkGlobal.getInstance().getReporter().logException("SolarEngineSDK.SeDbManager", "find event data by state failed", e);
        } finally {
            if (DataCheckUtils.isNotNull(cursor)) {
                cursor.close();
            }
            if (DataCheckUtils.isNotNull(db)) {
                db.endTransaction();
            }
        }
        return events;
    }

    /**
     * 查询record_log，不删除
     */
    public synchronized List<TrackEvent> getRecordLogsToReport(int limitNum) {
        List<TrackEvent> events = new ArrayList<>();
        Cursor cursor = null;

        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // Same filter and ordering as getTrackEventsToReport, but on se_record_log, with no
            // transaction and no injector call, so events come back exactly as stored.
            cursor = db.rawQuery("select * from se_record_log where state = ? order by importanceLevel asc, ts asc limit ?",
                    new String[]{String.valueOf(3), String.valueOf(limitNum)}
            );

            while (cursor.moveToNext()) {
                TrackEvent trackEvent = new TrackEvent();
                trackEvent.eventData = cursor.getString(cursor.getColumnIndexOrThrow("eventData"));
                trackEvent.eventId = cursor.getString(cursor.getColumnIndexOrThrow("eventId"));
                trackEvent.state = cursor.getInt(cursor.getColumnIndexOrThrow("state"));
                trackEvent.tms = cursor.getLong(cursor.getColumnIndexOrThrow("tms"));
                trackEvent.timestamp = cursor.getLong(cursor.getColumnIndexOrThrow("ts"));
                trackEvent.trackEventName = cursor.getString(cursor.getColumnIndexOrThrow("trackEventName"));
                trackEvent.importanceLevel = cursor.getInt(cursor.getColumnIndexOrThrow("importanceLevel"));

                events.add(trackEvent);
            }
        } catch (Exception e) {
            SdkGlobal.getInstance().getReporter().logException("SolarEngineSDK.SeDbManager", "find record log data by state failed", e);
        } finally {
            if (DataCheckUtils.isNotNull(cursor)) {
                cursor.close();
            }
        }

        return events;
    }

    public synchronized List<TrackEvent> getRecordLogsExcluding(int limitNum, String excludeId) {
        List<TrackEvent> events = new ArrayList<>();
        Cursor cursor = null;

        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // Accepts record-log states 0 and 3, leaves out the row whose eventId equals
            // excludeId, and uses the shared importanceLevel-then-ts order.
            cursor = db.rawQuery("select * from se_record_log where state in (?,?) and eventId != ? order by importanceLevel asc, ts asc limit ?",
                    new String[]{String.valueOf(0),
                            String.valueOf(3),
                            excludeId,
                            String.valueOf(limitNum)}
            );

            while (cursor.moveToNext()) {
                TrackEvent trackEvent = new TrackEvent();
                trackEvent.eventData = cursor.getString(cursor.getColumnIndexOrThrow("eventData"));
                trackEvent.eventId = cursor.getString(cursor.getColumnIndexOrThrow("eventId"));
                // The injector runs here while only eventData and eventId have been copied from
                // the row. The remaining fields are filled in after it returns.
                InstallReferrerInjector.addInstallReferrerParams(trackEvent);
                trackEvent.state = cursor.getInt(cursor.getColumnIndexOrThrow("state"));
                trackEvent.tms = cursor.getLong(cursor.getColumnIndexOrThrow("tms"));
                trackEvent.timestamp = cursor.getLong(cursor.getColumnIndexOrThrow("ts"));
                trackEvent.trackEventName = cursor.getString(cursor.getColumnIndexOrThrow("trackEventName"));
                trackEvent.importanceLevel = cursor.getInt(cursor.getColumnIndexOrThrow("importanceLevel"));

                events.add(trackEvent);
            }
        } catch (Exception e) {
            SdkGlobal.getInstance().getReporter().logException("SolarEngineSDK.SeDbManager", "find record log data by state failed", e);
        } finally {
            if (DataCheckUtils.isNotNull(cursor)) {
                cursor.close();
            }
        }

        return events;
    }

    /**
     * 判断数据库是否包含_appInstall事件
     *
     * @return boolean
     */
    public synchronized boolean hasPendingAppInstall() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        TrackEvent trackEvent = null;
        try {
            db = dbHelper.getReadableDatabase();
            db.beginTransaction();

            // Matches _appInstall rows in any state, so a row in a state excluded by the report
            // queries still counts.
            cursor = db.rawQuery("select * from se_track_event where trackEventName = ?",
                    new String[]{"_appInstall"});
            if (DataCheckUtils.isNotNull(cursor)) {
                // Each row overwrites trackEvent, so only the last row's object survives. The
                // method needs only to know whether the loop ran at least once.
                while (cursor.moveToNext()) {
                    trackEvent = new TrackEvent();
                    trackEvent.eventData = cursor.getString(cursor.getColumnIndexOrThrow("eventData"));
                    trackEvent.eventId = cursor.getString(cursor.getColumnIndexOrThrow("eventId"));
                    trackEvent.state = cursor.getInt(cursor.getColumnIndexOrThrow("state"));
                    trackEvent.tms = cursor.getLong(cursor.getColumnIndexOrThrow("tms"));
                    trackEvent.timestamp = cursor.getLong(cursor.getColumnIndexOrThrow("ts"));
                    trackEvent.trackEventName = cursor.getString(cursor.getColumnIndexOrThrow("trackEventName"));
                    trackEvent.importanceLevel = cursor.getInt(cursor.getColumnIndexOrThrow("importanceLevel"));
                    InstallReferrerInjector.addInstallReferrerParams(trackEvent);

                }
                db.setTransactionSuccessful();

                // trackEvent is still null only when the query matched zero rows.
                if (DataCheckUtils.isNotNull(trackEvent)) {
                    // Returning from inside try still runs the finally block, which closes the
                    // cursor and ends the transaction.
                    return true;
                }
            }

        } catch (Exception e) {
            SdkGlobal.getInstance().getReporter().logException("SolarEngineSDK.SeDbManager", "update  record log db failed", e);
        } finally {
            if (DataCheckUtils.isNotNull(cursor)) {
                cursor.close();
            }
            if (DataCheckUtils.isNotNull(db)) {
                db.endTransaction();
            }
        }
        // Reached when there are no matching rows or when the query failed.
        return false;
    }

    // 获取状态为3、0、4的_appInstall事件
    public List<TrackEvent> getAppInstallEvents() {
        List<TrackEvent> events = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            db.beginTransaction();

            // Limited to _appInstall rows in states 3, 0 or 4, with no ordering and no row limit,
            // so every matching install event is returned.
            cursor = db.rawQuery("select * from se_track_event where trackEventName = ? and state in (?,?,?) ",
                    new String[]{"_appInstall", String.valueOf(3), String.valueOf(0), String.valueOf(4)}
            );
            while (cursor.moveToNext()) {
                TrackEvent trackEvent = new TrackEvent();
                trackEvent.eventData = cursor.getString(cursor.getColumnIndexOrThrow("eventData"));
                trackEvent.eventId = cursor.getString(cursor.getColumnIndexOrThrow("eventId"));
                trackEvent.state = cursor.getInt(cursor.getColumnIndexOrThrow("state"));
                trackEvent.tms = cursor.getLong(cursor.getColumnIndexOrThrow("tms"));
                trackEvent.timestamp = cursor.getLong(cursor.getColumnIndexOrThrow("ts"));
                trackEvent.trackEventName = cursor.getString(cursor.getColumnIndexOrThrow("trackEventName"));
                trackEvent.importanceLevel = cursor.getInt(cursor.getColumnIndexOrThrow("importanceLevel"));
                InstallReferrerInjector.addInstallReferrerParams(trackEvent);

                events.add(trackEvent);
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            EventBuilder.reportEvent(20002, e.toString(), null, "SolarEngineSDK.SeDbManager", "findAppInstallOnly()", 0);
            SdkGlobal.getInstance().getReporter().logException("SolarEngineSDK.SeDbManager", "find event data by state failed", e);
        } finally {
            if (DataCheckUtils.isNotNull(cursor)) {
                cursor.close();
            }
            if (DataCheckUtils.isNotNull(db)) {
                db.endTransaction();
            }
        }
        return events;
    }

    /**
     * 查询状态为3、0、4的事件
     *
     * @param limitNum 数目
     * @return EventData信息集合
     */
    public synchronized List<TrackEvent> getUnreportedTrackEvents(int limitNum) {
        List<TrackEvent> events = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            db.beginTransaction();

            // The widest report query: states 3, 0 and 4 together, in the same
            // importanceLevel-then-ts order. It covers what getTrackEventsToReport returns (state
            // 3 only) and adds the other two states.
            cursor = db.rawQuery("select * from se_track_event where state in (?,?,?) order by importanceLevel asc, ts asc limit ?",
                    new String[]{ String.valueOf(3), String.valueOf(0),String.valueOf(4), String.valueOf(limitNum)}
            );
            while (cursor.moveToNext()) {
                TrackEvent trackEvent = new TrackEvent();
                trackEvent.eventData = cursor.getString(cursor.getColumnIndexOrThrow("eventData"));
                trackEvent.eventId = cursor.getString(cursor.getColumnIndexOrThrow("eventId"));
                trackEvent.state = cursor.getInt(cursor.getColumnIndexOrThrow("state"));
                trackEvent.tms = cursor.getLong(cursor.getColumnIndexOrThrow("tms"));
                trackEvent.timestamp = cursor.getLong(cursor.getColumnIndexOrThrow("ts"));
                trackEvent.trackEventName = cursor.getString(cursor.getColumnIndexOrThrow("trackEventName"));
                trackEvent.importanceLevel = cursor.getInt(cursor.getColumnIndexOrThrow("importanceLevel"));
                InstallReferrerInjector.addInstallReferrerParams(trackEvent);

                events.add(trackEvent);
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            EventBuilder.reportEvent(20002, e.toString(), null, "SolarEngineSDK.SeDbManager", "findAllOrderByTms(int limitNum)", 0);
            SdkGlobal.getInstance().getReporter().logException("SolarEngineSDK.SeDbManager", "find event data by state failed", e);
        } finally {
            if (DataCheckUtils.isNotNull(cursor)) {
                cursor.close();
            }
            if (DataCheckUtils.isNotNull(db)) {
                db.endTransaction();
            }
        }
        return events;
    }

    /**
     * 根据eventId 删除事件
     *
     * @param needRemoveEvents 需要删除的事件
     */
    @SuppressLint("Recycle")
    public synchronized void removeTrackEvents(List<TrackEvent> needRemoveEvents) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();

            // One delete per event, all inside one transaction, so either every delete commits or
            // none does. A duplicate eventId in the list matches nothing the second time, and an
            // empty list commits an empty transaction.
            for (TrackEvent trackEvent : needRemoveEvents) {
                db.delete("se_track_event", "eventId = ?", new String[]{trackEvent.eventId});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            EventBuilder.reportEvent(20002, e.toString(), null, "SolarEngineSDK.SeDbManager", "removeAll()", 0);
            SdkGlobal.getInstance().getReporter().logException("SolarEngineSDK.SeDbManager", "remove event from db failed", e);
        } finally {
            if (DataCheckUtils.isNotNull(db)) {
                db.endTransaction();
            }
        }
    }

    /**
     * 根据eventId 删除Log日志
     */
    @SuppressLint("Recycle")
    public synchronized void removeRecordLogs(List<TrackEvent> needRemoveEvents) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // The event ids are joined into one string and spliced into the IN list. When the
            // joined string is empty, no statement runs and nothing is deleted.
            String params = InClauseBuilder.joinQuotedEventIds(needRemoveEvents);
            if (DataCheckUtils.isNotEmpty(params)) {
                db.execSQL("delete from se_record_log where eventId in (" + params + ")");
            }
        } catch (Exception e) {
            SdkGlobal.getInstance().getReporter().logException("SolarEngineSDK.SeDbManager", "remove  record log from db failed", e);
        }
    }

    /**
     * 将状态为1的事件更新为指定状态
     *
     * @param state 所要更新的状态
     */
    public void updateAllTrackEventState(int state) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();

            ContentValues cv = new ContentValues();
            cv.put("state", state);
            // Only rows currently in state 1 move to the given state. Example: rows in states 1, 1
            // and 3 with state = 4 become 4, 4 and 3.
            db.update("se_track_event", cv, "state = ?", new String[]{String.valueOf(1)});

            db.setTransactionSuccessful();
        } catch (Exception e) {
            EventBuilder.reportEvent(20002, e.toString(), null, "SolarEngineSDK.SeDbManager", "updateAll(int state)", 0);
            SdkGlobal.getInstance().getReporter().logException("SolarEngineSDK.SeDbManager", "update event db failed", e);
        } finally {
            if (DataCheckUtils.isNotNull(db)) {
                db.endTransaction();
            }
        }
    }

    /**
     * 更新事件的状态
     *
     * @param needReportEvents 需要更新的事件
     * @param state            所要更新的状态
     */
    public synchronized void updateTrackEventsState(List<TrackEvent> needReportEvents, int state) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();

            for (TrackEvent trackEvent : needReportEvents) {
                ContentValues cv = new ContentValues();
                cv.put("state", state);
                // Each event is updated by its eventId. Events that have no matching row change
                // nothing, and the loop continues with the next one.
                db.update("se_track_event", cv, "eventId = ?", new String[]{trackEvent.eventId});

            }
            db.setTransactionSuccessful();

            // The in-memory objects are updated only after every row update succeeded. If an
            // update throws, this loop is skipped, the objects keep their old state, and
            // endTransaction rolls back the whole batch.
            for (TrackEvent trackEvent : needReportEvents) {
                trackEvent.state = state;
            }
        } catch (Exception e) {
            EventBuilder.reportEvent(20002, e.toString(), null, "SolarEngineSDK.SeDbManager", "updateAll(List<EventInfo> needReportEvents, int state)", 0);
            SdkGlobal.getInstance().getReporter().logException("SolarEngineSDK.SeDbManager", "update event db failed", e);
        } finally {
            if (DataCheckUtils.isNotNull(db)) {
                db.endTransaction();
            }
        }
    }

    /**
     * 更新 record log状态
     *
     * @param needReportLog 需要更新的Log
     * @param state         所要更新的状态
     */
    public synchronized void updateRecordLogsState(List<TrackEvent> needReportLog, int state) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            String params = InClauseBuilder.joinQuotedEventIds(needReportLog);
            if (DataCheckUtils.isNotEmpty(params)) {
                // The new state is a bound parameter, while the id list is spliced into the SQL
                // text. Without a transaction, this one statement commits by itself.
                db.execSQL("update se_record_log set state = ? where eventId in (" + params + ")", new Object[]{state});
            }

            // This runs even when the joined id string was empty and no row was updated, so the
            // caller's objects can take the new state with no matching database change.
            for (TrackEvent eventInfo : needReportLog) {
                eventInfo.state = state;
            }
        } catch (Exception e) {
            SdkGlobal.getInstance().getReporter().logException("SolarEngineSDK.SeDbManager", "update  record log db failed", e);
        }
    }

    /**
     * 超过存储上限删除数据
     *
     * @param overNum 超过上限的多出的事件数目
     */
    public synchronized void deleteExcessTrackEvents(int overNum) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            db.beginTransaction();

            //首先删除状态为2的记录
            db.execSQL("delete from se_track_event where state = ?", new Object[]{2});

            //统计总数，超过10000条时删除最早的记录
            cursor = db.rawQuery("select count(*) from se_track_event", null);
            // The count is taken after state 2 rows are removed, so those rows never count toward
            // the cap. An empty result cursor skips the trim step.
            if (DataCheckUtils.isNotNull(cursor) && cursor.moveToFirst()) {
                int totalCount = cursor.getInt(0);
                // Trimming starts only above 10000 rows. The number removed comes from the
                // caller's overNum, not from this count.
                if (totalCount > 10000) {
                    // Deletes every row whose ts is among the overNum smallest ts values. Example:
                    // with 10050 rows left and overNum 50, the rows with the 50 earliest ts values
                    // are removed.
                    db.execSQL("delete from se_track_event where ts in (select ts from se_track_event order by ts asc limit ?)",
                            new Object[]{overNum});

                    // A delete-type track event is built with an empty name and null arguments.
                    // The number of trimmed rows is attached through setSendState and then
                    // dispatched to Tracker.
                    app.track2.TrackEvent deleteEvent = new app.track2.TrackEvent(
                            EventType.TRACK_EVENT_TYPE_DELETE,
                            "", null, null, null
                    );
                    deleteEvent.setSendState(overNum);

                    // Dispatch happens while the transaction is still open, before endTransaction
                    // in the finally block commits the deletes.
                    Tracker.getInstance().dispatch(deleteEvent);

                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            EventBuilder.reportEvent(20002, e.toString(), null, "SolarEngineSDK.SeDbManager", "findAllAndDelete(int limitNum)", 0);
            SdkGlobal.getInstance().getReporter().logException("SolarEngineSDK.SeDbManager", "find event nums and delete failed", e);
        } finally {
            if (DataCheckUtils.isNotNull(cursor)) {
                cursor.close();
            }
            if (DataCheckUtils.isNotNull(db)) {
                db.endTransaction();
            }
        }
    }

    /**
     * 超过存储上限删除Log数据
     */
    public synchronized void deleteExcessRecordLogs(int overNum) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            //首先删除状态为2的记录
            db.execSQL("delete from se_record_log where state = ?", new Object[]{2});

            //统计总数，超过1000条时删除最早的记录
            cursor = db.rawQuery("select count(*) from se_record_log", null);
            // A null cursor ends the method here. The finally block still runs, and with a null
            // cursor there is nothing to close.
            if (!DataCheckUtils.isNotNull(cursor)) {
                return;
            }
            cursor.moveToFirst();
            int totalCount = cursor.getInt(0);
            // The record-log cap is 1000 rows. Example: with 1200 rows after state 2 removal and
            // overNum 200, the rows with the 200 earliest ts values are deleted. No event is
            // dispatched, and no transaction wraps these statements.
            if (totalCount > 1000) {
                db.execSQL("delete from se_record_log where ts in (select ts from se_record_log order by ts asc limit ?)",
                        new Object[]{overNum});
            }
        } catch (Exception e) {
            SdkGlobal.getInstance().getReporter().logException("SolarEngineSDK.SeDbManager", "find record log nums and delete failed", e);
        } finally {
            if (DataCheckUtils.isNotNull(cursor)) {
                cursor.close();
            }
        }
    }

}
