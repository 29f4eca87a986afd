/*
 * Shared map from preset event type to the JSON properties last set for it; a new set replaces the
 * previous object for that type rather than merging into it.
 */
package app.track;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

import app.event.BuiltinEventType;

/**
 * Profile properties set through Tracker.updateProfile, kept per preset event and merged into that
 * event's custom_properties.
 */
public final class TrackDataCache {

    private static final TrackDataCache INSTANCE = new TrackDataCache();

    private final Map<BuiltinEventType, JSONObject> data = new ConcurrentHashMap<>();

    public static TrackDataCache getInstance() {
        return INSTANCE;
    }

    public void setData(BuiltinEventType eventType, JSONObject properties) {
        // ConcurrentHashMap rejects null keys and values, so passing null for either throws
        // NullPointerException.
        data.put(eventType, properties);
    }

    public JSONObject getData(BuiltinEventType eventType) {
        return data.get(eventType);
    }
}
