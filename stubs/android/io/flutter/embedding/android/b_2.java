// Stand-in for the Flutter embedding's ExclusiveAppComponent, under the R8 name the code uses (io.flutter is not served by any registry).
package io.flutter.embedding.android;

/**
 * An app component (an activity) that holds the engine exclusively.
 */
public interface b_2<T> {
}
