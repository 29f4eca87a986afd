package app.track2;

import app.analytics.EventPayloads;
import app.track.SdkGlobal;
import org.json.JSONException;
import org.json.JSONObject;
import app.util.DataCheckUtils;

/**
 * Builds the JSON record for an application-click event under the fixed name "_applicationClick"
 * and attaches it to the event. The header is followed by EventPayloads.composeEventData, then the
 * base properties merged with the event's original ones. process sets the name first, then builds,
 * attaches, marks first-time done and logs. Any JSONException is reported, and the event is
 * dropped by returning null.
 */
class ApplicationClickTracker extends EventProcessor {

    private static final EventType eventType = EventType.TRACK_EVENT_TYPE_APPLICATION_CLICK;

    private JSONObject buildEventJson(TrackEvent event) {
        JSONObject eventJson = new JSONObject();
        try {
            // 固定属性
            eventJson.put("_type", "event");
            eventJson.put("_ts", event.getTrackTime());
            eventJson.put("_event_id", event.getUuid());
            // Retry count 1 maps to _event_type 3; every other count maps to 2.
            if (event.getRetryTimes() == 1) {
                eventJson.put("_event_type", 3);
            } else {
                eventJson.put("_event_type", 2);
            }

            EventPayloads.composeEventData(eventJson, event);
            eventJson.put("_event_name", "_applicationClick");
            JSONObject properties = EventPayloads.buildBaseProperties(event);
            properties = EventPayloads.mergeProperties(properties, event.getOriginalProperties());
            if (!DataCheckUtils.isEmpty(properties)) {
                EventPayloads.putProperties(eventJson, properties);
                EventPayloads.putUserProperties(eventJson, event);
            } else {
                // Keeps the "properties" key present as an empty string when nothing survives the
                // merge.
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
        event.setCustomEventName("_applicationClick");
        JSONObject eventJson = buildEventJson(event);
        if (DataCheckUtils.isEmpty(eventJson)) {
            return null;
        }
        event.setTrackEventData(eventJson);

        // Runs only after the JSON is attached, so a dropped event is never marked.
        EventPayloads.markFirstTimeDone(event);

        SdkGlobal.getInstance().getReporter().log("SolarEngineSDK.TrackerEventApplicationClick", event.getTrackEventData().toString());
        return event;
    }
}
