/*
 * Builds and sends the SDK's own diagnostic records and fills in record headers. reportEvent and
 * reportLog assemble a JSON record through record, add the related event's id and name, and
 * dispatch it as an SDK_RECORD event through the same Tracker as app events, swallowing any
 * exception. addCommonProperties, buildDeviceProperties and addCustomProperties fill parts of an
 * outgoing event JSON and, unlike the report methods, let JSONException reach the caller. The
 * private constructor means the class is never instantiated.
 */
package app.analytics;

import org.json.JSONException;
import org.json.JSONObject;

import app.track.SdkGlobal;
import app.track.Tracker;
import app.track2.EventType;
import app.track2.TrackEvent;
import app.util.Constants;
import config.ApiConfig;

/**
 * The SDK's self-log records (sesdk_record_log): what went right or wrong inside the SDK, sent to
 * the SDK-log receiver under the SDK's internal app key.
 */
public final class EventBuilder {

    private EventBuilder() {
    }

    /**
     * Records code and message about an in-memory event (may be null). Never throws; does nothing
     * before the SDK starts.
     */
    public static void reportEvent(int code, String msg, TrackEvent related, String tag, String method, int retry) {
        try {
            JSONObject record = record(code, msg, tag, method);
            // Only records about in-memory events carry a retry count.
            record.put("retry_count", retry);
            if (related != null) {
                // For an in-memory event the id comes from its uuid and the name from its custom
                // event name.
                record.put("event_id", related.getUuid());
                record.put("event_name", related.getCustomEventName());
            }
            dispatch(record);
        } catch (Exception ignored) {
            // a self-log must never break the code that writes it
        }
    }

    /**
     * Records code and message about a stored row. Never throws.
     */
    public static void reportLog(int code, String msg, app.event.TrackEvent row, String tag, String method) {
        try {
            JSONObject record = record(code, msg, tag, method);
            if (row != null) {
                // A stored row carries the same two values as plain fields.
                record.put("event_id", row.eventId);
                record.put("event_name", row.trackEventName);
            }
            dispatch(record);
        } catch (Exception ignored) {
            // a self-log must never break the code that writes it
        }
    }

    private static JSONObject record(int code, String msg, String tag, String method) throws JSONException {
        JSONObject record = new JSONObject();
        record.put("code", code);
        // A null message is stored as "", while a null tag or method removes that key, since
        // org.json drops a key put with null.
        record.put("message", msg == null ? "" : msg);
        record.put("tag", tag);
        record.put("method", method);
        return record;
    }

    private static void dispatch(JSONObject record) {
        // Records travel as ordinary tracker events of type SDK_RECORD, named after that type.
        Tracker.getInstance().dispatch(new TrackEvent(EventType.TRACK_EVENT_TYPE_SDK_RECORD,
                EventType.TRACK_EVENT_TYPE_SDK_RECORD.getEventName(), null, null, record));
    }

    /**
     * Header of a record: the internal app key and tenant that RecordLogService signs with, and the
     * current session's ids.
     */
    public static void addCommonProperties(JSONObject eventJson) throws JSONException {
        SdkGlobal global = SdkGlobal.getInstance();
        // The same ApiConfig version selects the internal app key and also fills _package_type.
        eventJson.put("_appkey", Constants.internalAppKey(ApiConfig.getVersion()));
        eventJson.put("_tenant_id", Constants.INTERNAL_TENANT_ID);
        eventJson.put("_source_type", "sdk");
        eventJson.put("_account_id", global.getRuntimeInfo().getAccountId());
        eventJson.put("_visitor_id", global.getRuntimeInfo().getVisitorId());
        // Account, visitor, session and install ids are taken from the live SdkGlobal state at the
        // moment the header is built.
        eventJson.put("_session_id", global.getSessionId());
        eventJson.put("_uuid", global.getInstallState().getUuid());
        eventJson.put("_package_type", ApiConfig.getVersion());
    }

    /**
     * The same device and app properties as an event's.
     */
    public static JSONObject buildDeviceProperties(TrackEvent event) {
        // Delegates to EventPayloads, so self-log records get the same device fields as app
        // events.
        return EventPayloads.buildBaseProperties(event);
    }

    public static JSONObject copyJson(JSONObject source) {
        if (source == null) {
            return null;
        }
        try {
            // Deep copy by serialising and reparsing; null input gives null, and so does a parse
            // failure.
            return new JSONObject(source.toString());
        } catch (JSONException e) {
            return null;
        }
    }

    public static void addCustomProperties(JSONObject eventJson, TrackEvent event) throws JSONException {
        JSONObject custom = event.getCustomData();
        // The key is always present: an event without custom data gets an empty object, and
        // otherwise the object getCustomData returns is inserted as is.
        eventJson.put("custom_properties", custom == null ? new JSONObject() : custom);
    }
}
