/*
 * Passes the application-start-single event through unchanged, adding no JSON data.
 */
package app.track2;

final class ApplicationStartSingleTracker extends EventProcessor {

    private static final EventType eventType = EventType.TRACK_EVENT_TYPE_APPLICATION_START_SINGLE;

    @Override
    public TrackEvent process(TrackEvent event) {
        return event;
    }
}
