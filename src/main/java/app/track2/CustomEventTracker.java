/*
 * Builds the JSON record for a caller-named custom event, using the name already on the TrackEvent
 * for both the event and "_event_name". buildEventJson writes the header, runs
 * EventPayloads.composeEventData, then merges base and original properties. It catches any
 * Exception, not only JSON ones, reporting it and returning null so process drops the event. On
 * success the JSON is attached, first-time state is marked and the record is logged.
 */
package app.track2;

import app.analytics.EventPayloads;
import app.track.SdkGlobal;
import org.json.JSONObject;
import app.util.DataCheckUtils;

final class CustomEventTracker extends EventProcessor {

    private static final EventType eventType = EventType.TRACK_EVENT_TYPE_CUSTOM_EVENT;

    private JSONObject buildEventJson(TrackEvent event) {
        JSONObject eventJson = new JSONObject();
        try {
            // 固定属性
            eventJson.put("_type", "event");
            eventJson.put("_ts", event.getTrackTime());
            eventJson.put("_event_id", event.getUuid());
            // Only the exact name "sdkRCRequestCost" gets _event_type -1; every other custom name
            // gets 4.
            if (event.getCustomEventName().equals("sdkRCRequestCost")) {
                eventJson.put("_event_type", -1);
            } else {
                eventJson.put("_event_type", 4);
            }
            EventPayloads.composeEventData(eventJson, event);
            // 事件名称
            eventJson.put("_event_name", event.getCustomEventName());
            // properties - 事件属性
            JSONObject properties = EventPayloads.buildBaseProperties(event);
            properties = EventPayloads.mergeProperties(properties, event.getOriginalProperties());
            if (!DataCheckUtils.isEmpty(properties)) {
                EventPayloads.putProperties(eventJson, properties);
                EventPayloads.putUserProperties(eventJson, event);
            } else {
                // An empty merge still leaves "properties" present, as an empty string.
                eventJson.put("properties", "");
            }
        } catch (Exception e) {
            SdkGlobal.getInstance().getReporter().reportException(e);
            return null;
        }
        return eventJson;
    }

    @Override
    public TrackEvent process(TrackEvent event) {
        event.setCustomEventName(event.getCustomEventName());
        JSONObject eventJson = buildEventJson(event);
        // A null or empty build result ends processing here, before anything is marked.
        if (DataCheckUtils.isEmpty(eventJson)) {
            return null;
        }
        event.setTrackEventData(eventJson);

        EventPayloads.markFirstTimeDone(event);

        SdkGlobal.getInstance().getReporter().log("SolarEngineSDK.TrackerEventCustomEvent", event.getTrackEventData().toString());
        return event;
    }
}
