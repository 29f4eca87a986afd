/*
 * Builds the JSON record for a "_diversion_service" event with a fixed _event_type of 2, then
 * merges base and original properties. On any exception it sends two reports:
 * EventBuilder.reportEvent with code 20001, the exception text, this tracker's tag and
 * "composeProperties()", and then the global reporter. After that it returns null. process
 * attaches a successful result, marks first-time state and logs it.
 */
package app.track2;

import app.analytics.EventBuilder;
import app.analytics.EventPayloads;
import app.track.SdkGlobal;
import org.json.JSONObject;
import app.util.DataCheckUtils;

class DiversionServiceTracker extends EventProcessor {
    private static final EventType eventType = EventType.TRACK_EVENT_TYPE_DIVERSION_SERVICE;

    private JSONObject buildEventJson(TrackEvent event) {
        JSONObject eventJson = new JSONObject();
        try {
            // 固定属性
            eventJson.put("_type", "event");
            eventJson.put("_ts", event.getTrackTime());
            eventJson.put("_event_id", event.getUuid());
            eventJson.put("_event_type", 2);
            EventPayloads.composeEventData(eventJson, event);
            // 事件名称
            eventJson.put("_event_name", "_diversion_service");
            // properties - 事件属性
            JSONObject properties = EventPayloads.buildBaseProperties(event);
            properties = EventPayloads.mergeProperties(properties, event.getOriginalProperties());
            if (!DataCheckUtils.isEmpty(properties)) {
                EventPayloads.putProperties(eventJson, properties);
                EventPayloads.putUserProperties(eventJson, event);
            } else {
                // Empty merged properties are sent as an empty string under "properties", with no
                // user properties.
                eventJson.put("properties", "");
            }
        } catch (Exception e) {
            // Reported before the generic exception report; the event itself goes along as
            // context.
            EventBuilder.reportEvent(20001, e.toString(), event, "SolarEngineSDK.TrackerEventDiversionService", "composeProperties()", 0);
            SdkGlobal.getInstance().getReporter().reportException(e);
            return null;
        }
        return eventJson;
    }

    @Override
    public TrackEvent process(TrackEvent event) {
        event.setCustomEventName("_diversion_service");
        JSONObject eventJson = buildEventJson(event);
        // Stops here on a failed or empty build, so markFirstTimeDone is not reached.
        if (DataCheckUtils.isEmpty(eventJson)) {
            return null;
        }
        event.setTrackEventData(eventJson);

        EventPayloads.markFirstTimeDone(event);

        SdkGlobal.getInstance().getReporter().log("SolarEngineSDK.TrackerEventDiversionService", event.getTrackEventData().toString());
        return event;
    }
}
