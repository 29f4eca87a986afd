package app.autotrack;

/**
 * A plugin listed in the SDK configuration.
 */
public interface TrackPlugin {
}
