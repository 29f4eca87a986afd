/*
 * Passes the OAID-retrieval event through unchanged, attaching no JSON data.
 */
package app.track2;

final class GetOaidTracker extends EventProcessor {

    private static final EventType eventType = EventType.TRACK_EVENT_TYPE_GET_OAID_EVENT;

    @Override
    protected TrackEvent process(TrackEvent event) {

        return event;
    }
}
