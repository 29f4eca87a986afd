/*
 * Holds one tracked event as it moves through the processors. It carries its EventType, names,
 * creation time in milliseconds, a random UUID, the caller's original properties and the JSON
 * payload a processor builds. The constructor fixes the time, the UUID and a priority, and
 * processors then overwrite the custom name and the payload through setters. Equality and hashing
 * depend only on type, time and UUID, so equal events always share a UUID.
 */
package app.track2;

import java.io.Serializable;
import java.util.Objects;
import java.util.UUID;

import app.track.DataCollationManager;
import app.util.DataCheckUtils;
import org.json.JSONObject;

public final class TrackEvent implements Serializable {
    private EventType trackEventType;
    private String customEventName;
    private String eventCategory;
    private String eventTypeName;
    private String trackSource;
    private JSONObject customData;
    /**
     * Milliseconds from System.currentTimeMillis, set once in the constructor; processors write it
     * into payloads as _ts.
     */
    private long trackTime;
    private String uuid;
    private JSONObject trackEventData;
    private JSONObject originalProperties;
    private JSONObject finalProperties;
    private JSONObject publicProperty;
    private int priority;
    private String userSetType;
    private int sendState;
    private int retryTimes = 0;

    /**
     * trackTime and uuid are taken here once and have no setters, so equals and hashCode stay
     * stable for the object's life. trackEventData and originalProperties are stored as given.
     */
    public TrackEvent(EventType trackEventType, String customEventName, JSONObject trackEventData, JSONObject originalProperties, JSONObject customData) {
        this.trackEventType = trackEventType;
        this.customEventName = customEventName;
        this.trackEventData = trackEventData;
        this.customData = customData;
        this.trackTime = System.currentTimeMillis();
        this.uuid = UUID.randomUUID().toString();
        this.originalProperties = originalProperties;

        // Priority 0 goes to a TRACK_EVENT_TYPE_CUSTOM_EVENT named exactly "sdkRCRequestCost" and
        // to any TRACK_EVENT_TYPE_SDK_RECORD with a non-empty name. Every other event takes
        // DataCollationManager.updateLogCount for its type. For example, a custom event named
        // "purchase" gets updateLogCount(TRACK_EVENT_TYPE_CUSTOM_EVENT), and so does an SDK record
        // with an empty name.
        if (DataCheckUtils.isNotEmpty(customEventName) && trackEventType == EventType.TRACK_EVENT_TYPE_CUSTOM_EVENT && customEventName.equals("sdkRCRequestCost")) {
            priority = 0;
        } else if (DataCheckUtils.isNotEmpty(customEventName) && trackEventType == EventType.TRACK_EVENT_TYPE_SDK_RECORD) {
            priority = 0;
        } else {
            priority = DataCollationManager.getInstance().updateLogCount(this.trackEventType);
        }

    }

    public String getTrackSource() {
        return trackSource;
    }

    public JSONObject getCustomData() {
        return customData;
    }

    /**
     * Returns null for null input and for any object that is not a TrackEvent, since the failed
     * cast throws a ClassCastException that is caught here.
     */
    public static TrackEvent fromObject(Object object) {
        if (DataCheckUtils.isNull(object)) {
            return null;
        } else {
            try {
                return (TrackEvent) object;
            } catch (Exception e) {
                return null;
            }
        }
    }

    public EventType getTrackEventType() {
        return trackEventType;
    }

    public String getCustomEventName() {
        return customEventName;
    }

    public long getTrackTime() {
        return trackTime;
    }

    public String getUuid() {
        return uuid;
    }

    public JSONObject getTrackEventData() {
        return trackEventData;
    }

    public JSONObject getOriginalProperties() {
        return originalProperties;
    }

    public JSONObject getFinalProperties() {
        return finalProperties;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * Processors call this first to replace the name with their fixed one, such as "_appStart".
     */
    public void setCustomEventName(String customEventName) {
        this.customEventName = customEventName;
    }

    public String getEventCategory() {
        return eventCategory;
    }

    public String getEventTypeName() {
        return eventTypeName;
    }

    /**
     * Processors replace the constructor's trackEventData with the payload they build.
     */
    public void setTrackEventData(JSONObject trackEventData) {
        this.trackEventData = trackEventData;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        // Compares exact classes rather than using instanceof, then compares time, type and UUID.
        // uuid is never null because the constructor always sets it.
        if (obj == null || obj.getClass() != TrackEvent.class) {
            return false;
        }

        TrackEvent second = (TrackEvent) obj;

        return this.trackTime == second.trackTime && this.trackEventType == second.trackEventType && this.uuid.equals(second.uuid);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal events produce equal hash
        // codes.
        return Objects.hash(trackEventType, trackTime, uuid);
    }

    @Override
    public String toString() {
        // Properties, priority, user-set type and send state are left out of this text.
        return "TrackEvent{" +
                "trackEventType=" + trackEventType +
                ", customEventName='" + customEventName + '\'' +
                ", customData=" + customData +
                ", trackTime=" + trackTime +
                ", uuid='" + uuid + '\'' +
                ", trackEventData=" + trackEventData +
                ", publicProperty=" + publicProperty +
                '}';
    }

    public String getUserSetType() {
        return userSetType;
    }

    public int getRetryTimes() {
        return retryTimes;
    }

    public void setSendState(int sendState) {
        this.sendState = sendState;
    }

    /**
     * Shunt record source of an A/B event: subject, entity name and group (all three are needed
     * for the se_shunt row written once it is sent).
     */
    public void setTrackSource(String trackSource) {
        this.trackSource = trackSource;
    }

    public void setEventTypeName(String eventTypeName) {
        this.eventTypeName = eventTypeName;
    }

    public void setEventCategory(String eventCategory) {
        this.eventCategory = eventCategory;
    }

    /**
     * The user properties a user-set record carries.
     */
    public void setFinalProperties(JSONObject finalProperties) {
        this.finalProperties = finalProperties;
    }

    /**
     * Sent as _userset_type by user-set records.
     */
    public void setUserSetType(String userSetType) {
        this.userSetType = userSetType;
    }

}
