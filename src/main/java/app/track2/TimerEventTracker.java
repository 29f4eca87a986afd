/*
 * Builds the JSON record for a timer event, named by the custom name already on the TrackEvent.
 * _event_type is always 4. The header is followed by EventPayloads.composeEventData and the base
 * properties merged with the original ones. Any exception is reported and turned into null, which
 * process treats as a dropped event. Otherwise the JSON is attached, first-time state is marked
 * and the result is logged.
 */
package app.track2;

import app.analytics.EventPayloads;
import app.track.SdkGlobal;
import org.json.JSONObject;
import app.util.DataCheckUtils;

public class TimerEventTracker extends EventProcessor {
    
    private static final EventType eventType = EventType.TRACK_EVENT_TYPE_TIMER_EVENT;
    
    private JSONObject buildEventJson(TrackEvent event) {
        JSONObject eventJson = new JSONObject();
        try {
            // 固定属性
            eventJson.put("_type", "event");
            eventJson.put("_ts", event.getTrackTime());
            eventJson.put("_event_id", event.getUuid());
            // Fixed at 4, with no special-case name as in the custom-event path.
            eventJson.put("_event_type", 4);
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
                // Keeps "properties" present as an empty string when the merge yields nothing.
                eventJson.put("properties", "");
            }
        } catch (Exception e) {
            SdkGlobal.getInstance().getReporter().reportException(e);
            return null;
        }
        return eventJson;
    }
    
    @Override
    protected TrackEvent process(TrackEvent event) {
        event.setCustomEventName(event.getCustomEventName());
        JSONObject eventJson = buildEventJson(event);
        // A null or empty result returns null before the event is changed.
        if (DataCheckUtils.isEmpty(eventJson)) {
            return null;
        }
        event.setTrackEventData(eventJson);

        EventPayloads.markFirstTimeDone(event);

        SdkGlobal.getInstance().getReporter().log("SolarEngineSDK.TrackerEventTimerEvent", event.getTrackEventData().toString());
        return event;
    }
}
