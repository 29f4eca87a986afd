/*
 * Builds a "userset" record carrying the event's userset type and its final properties as custom
 * properties. Unlike the event trackers, it sets no event id, event type or name. It also never
 * calls markFirstTimeDone. Any exception is reported and returns null, and process then drops the
 * event.
 */
package app.track2;

import app.analytics.EventPayloads;
import app.track.SdkGlobal;
import org.json.JSONObject;
import app.util.DataCheckUtils;

final class UserSetTracker extends EventProcessor {

    private static final EventType eventType = EventType.TRACK_EVENT_TYPE_USER_SET;

    private JSONObject buildEventJson(TrackEvent event) {
        JSONObject eventJson = new JSONObject();
        try {
            // 固定属性
            eventJson.put("_type", "userset");
            eventJson.put("_ts", event.getTrackTime());
            eventJson.put("_userset_type", event.getUserSetType());

            EventPayloads.composeEventData(eventJson, event);
            // properties - 事件属性
            JSONObject properties = event.getFinalProperties();
            if (!DataCheckUtils.isEmpty(properties)) {
                EventPayloads.putCustomProperties(eventJson, properties);
            } else {
                // The empty case writes an empty JSON object under "custom_properties", not an
                // empty string.
                eventJson.put("custom_properties", new JSONObject());
            }
        } catch (Exception e) {
            SdkGlobal.getInstance().getReporter().reportException(e);
            return null;
        }
        return eventJson;
    }

    @Override
    protected TrackEvent process(TrackEvent event) {
        JSONObject eventJson = buildEventJson(event);
        if (DataCheckUtils.isEmpty(eventJson)) {
            return null;
        }
        event.setTrackEventData(eventJson);

        SdkGlobal.getInstance().getReporter().log("SolarEngineSDK.TrackerEventUserSetEvent", event.getTrackEventData().toString());
        return event;
    }
}
