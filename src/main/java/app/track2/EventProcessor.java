/*
 * Each event kind's processor subclasses this and overrides process to build the TrackEvent's
 * payload.
 */
package app.track2;

public abstract class EventProcessor {
    protected abstract TrackEvent process(TrackEvent input);
}
