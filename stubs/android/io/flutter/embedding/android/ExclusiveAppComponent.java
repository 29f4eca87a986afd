// Stand-in for the Flutter embedding's ExclusiveAppComponent (io.flutter is not served by any registry).
package io.flutter.embedding.android;

/**
 * An app component (an activity) that holds the engine exclusively.
 */
public interface ExclusiveAppComponent<T> {
}
