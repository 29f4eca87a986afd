/*
 * Turns a screen-view TrackEvent into the JSON record stored on the event, always under the name
 * "_appViewScreen". process writes that name onto the event and then has buildEventJson assemble
 * the header fields, the output of EventPayloads.composeEventData and the merged properties. It
 * attaches the result, calls EventPayloads.markFirstTimeDone and logs it. A JSON failure yields
 * null, so the event is not passed on.
 */
package app.track2;

import app.analytics.EventPayloads;
import app.track.SdkGlobal;
import org.json.JSONException;
import org.json.JSONObject;
import app.util.DataCheckUtils;

final class AppViewScreenTracker extends EventProcessor {

    private static final EventType eventType = EventType.TRACK_EVENT_TYPE_APPLICATION_APP_VIEW_SCREEN;

    private JSONObject buildEventJson(TrackEvent event) {
        JSONObject eventJson = new JSONObject();
        try {
            // 固定属性
            eventJson.put("_type", "event");
            eventJson.put("_ts", event.getTrackTime());
            eventJson.put("_event_id", event.getUuid());
            // A retry count of exactly 1 gives _event_type 3; any other count, 0 included, gives
            // 2.
            if (event.getRetryTimes() == 1) {
                eventJson.put("_event_type", 3);
            } else {
                eventJson.put("_event_type", 2);
            }

            EventPayloads.composeEventData(eventJson, event);

            // 事件名称
            eventJson.put("_event_name", "_appViewScreen");
            // properties - 事件属性
            JSONObject properties = EventPayloads.buildBaseProperties(event);
            properties = EventPayloads.mergeProperties(properties, event.getOriginalProperties());
            if (!DataCheckUtils.isEmpty(properties)) {
                EventPayloads.putProperties(eventJson, properties);
                EventPayloads.putUserProperties(eventJson, event);
            } else {
                // With no merged properties the key is still written, holding an empty string
                // rather than an object.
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
        event.setCustomEventName("_appViewScreen");
        JSONObject eventJson = buildEventJson(event);
        // Null from a failed build, or any result the check deems empty, drops the event.
        if (DataCheckUtils.isEmpty(eventJson)) {
            return null;
        }
        event.setTrackEventData(eventJson);

        EventPayloads.markFirstTimeDone(event);

        SdkGlobal.getInstance().getReporter().log("SolarEngineSDK.TrackerEventAppViewScreen", event.getTrackEventData().toString());
        return event;
    }
}
