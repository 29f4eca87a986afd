/*
 * Builds a "sesdk_record_log" record from common and device data rather than event payload data.
 * It skips EventPayloads.composeEventData and buildBaseProperties. Instead, EventBuilder adds
 * common properties, then device properties built from the event are copied and put as properties.
 * process builds first and only sets the custom name after the JSON is attached. It then marks
 * first-time state and logs.
 */
package app.track2;

import app.analytics.EventBuilder;
import app.analytics.EventPayloads;
import app.track.SdkGlobal;
import org.json.JSONException;
import org.json.JSONObject;
import app.util.DataCheckUtils;

public final class SdkRecordTracker extends EventProcessor {

    private static final EventType eventType = EventType.TRACK_EVENT_TYPE_SDK_RECORD;

    private JSONObject buildEventJson(TrackEvent event) {
        JSONObject eventJson = new JSONObject();
        try {
            // 固定属性
            eventJson.put("_type", "event");
            eventJson.put("_ts", event.getTrackTime());
            eventJson.put("_event_id", event.getUuid());
            // _event_type is always -1 for record events, regardless of retry count.
            eventJson.put("_event_type", -1);
            // 事件名称
            eventJson.put("_event_name", "sesdk_record_log");
            // properties - 事件属性
            EventBuilder.addCommonProperties(eventJson);

            JSONObject deviceProperties = EventBuilder.buildDeviceProperties(event);
            // The properties are written from the copy returned by EventBuilder.copyJson, not from
            // the object returned by buildDeviceProperties.
            deviceProperties = EventBuilder.copyJson(deviceProperties);
            if (!DataCheckUtils.isEmpty(deviceProperties)) {
                EventPayloads.putProperties(eventJson, deviceProperties);
                // Custom properties are added only when device properties exist; otherwise
                // "properties" is an empty string.
                EventBuilder.addCustomProperties(eventJson, event);
            } else {
                eventJson.put("properties", "");
            }
        } catch (JSONException e) {
            SdkGlobal.getInstance().getReporter().reportException(e);
            return null;
        }
        return eventJson;
    }

    @Override
    public TrackEvent process(TrackEvent event) {
        JSONObject eventJson = buildEventJson(event);
        if (DataCheckUtils.isEmpty(eventJson)) {
            return null;
        }
        event.setTrackEventData(eventJson);
        // Set after the build, so buildEventJson never reads this name; it writes its own literal
        // instead.
        event.setCustomEventName("sesdk_record_log");

        EventPayloads.markFirstTimeDone(event);

        SdkGlobal.getInstance().getReporter().log("SolarEngineSDK.TrackerEventSDKRecord", event.getTrackEventData().toString());
        return event;
    }
}
