/*
 * Builds the JSON record for a "_delete" event and attaches it to the event. Unlike most trackers
 * here, it skips EventPayloads.mergeProperties, so only the base properties from
 * EventPayloads.buildBaseProperties are sent. _event_type is fixed at -1. A JSONException is
 * reported and returns null, which makes process return null.
 */
package app.track2;

import app.analytics.EventPayloads;
import app.track.SdkGlobal;
import org.json.JSONException;
import org.json.JSONObject;
import app.util.DataCheckUtils;

class DeleteTracker extends EventProcessor {

    private static final EventType eventType = EventType.TRACK_EVENT_TYPE_DELETE;

    private JSONObject buildEventJson(TrackEvent event) {
        JSONObject eventJson = new JSONObject();
        try {
            // 固定属性
            eventJson.put("_type", "event");
            eventJson.put("_ts", event.getTrackTime());
            eventJson.put("_event_id", event.getUuid());
            eventJson.put("_event_type", -1);

            // Runs before the name and properties are written, so keys it adds can be overwritten
            // by those later puts.
            EventPayloads.composeEventData(eventJson, event);

            // 事件名称
            eventJson.put("_event_name", "_delete");
            // properties - 事件属性
            JSONObject properties = EventPayloads.buildBaseProperties(event);
            if (!DataCheckUtils.isEmpty(properties)) {
                EventPayloads.putProperties(eventJson, properties);
                EventPayloads.putUserProperties(eventJson, event);
            } else {
                // Without base properties, "properties" becomes an empty string and no user
                // properties are added.
                eventJson.put("properties", "");
            }
        } catch (JSONException e) {
            SdkGlobal.getInstance().getReporter().reportException(e);
            return null;
        }
        return eventJson;
    }

    @Override
    protected TrackEvent process(TrackEvent event) {
        event.setCustomEventName("_delete");
        JSONObject eventJson = buildEventJson(event);
        if (DataCheckUtils.isEmpty(eventJson)) {
            return null;
        }
        event.setTrackEventData(eventJson);

        EventPayloads.markFirstTimeDone(event);

        SdkGlobal.getInstance().getReporter().log("SolarEngineSDK.TrackerEventDelete", event.getTrackEventData().toString());
        return event;
    }
}
