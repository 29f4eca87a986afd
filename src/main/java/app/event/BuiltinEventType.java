/*
 * Lists the preset install, start and end events that can carry custom properties.
 */
package app.event;

/**
 * Preset events whose custom properties Tracker.updateProfile can set.
 */
public enum BuiltinEventType {
    AppInstall,
    AppStart,
    AppEnd
}
