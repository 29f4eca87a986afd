/*
 * A plain holder for one stored row, whose fields match the table columns other than id. Its
 * public fields are read and written directly.
 */
package app.event;

/**
 * One stored row of se_track_event or se_record_log. States: 0 pending, 1 sending, 2 sent, 3 failed
 * or offline, waiting for a later batch.
 */
public class TrackEvent {

    public String eventData;
    public String eventId;
    public int state;
    /** Column ts: when the row was created. */
    public long timestamp;
    /** The event's own track time. */
    public long tms;
    public String trackEventName;
    /** 100 for _appInstall, 101 for the rest; lower values are sent first. */
    public int importanceLevel;

    /**
     * The empty constructor leaves the strings null and the numbers zero, so state starts at 0,
     * pending.
     */
    public TrackEvent() {
    }

    public TrackEvent(String eventData, String eventId, int state, long timestamp, long tms,
                      String trackEventName, int importanceLevel) {
        this.eventData = eventData;
        this.eventId = eventId;
        this.state = state;
        this.timestamp = timestamp;
        this.tms = tms;
        this.trackEventName = trackEventName;
        this.importanceLevel = importanceLevel;
    }
}
