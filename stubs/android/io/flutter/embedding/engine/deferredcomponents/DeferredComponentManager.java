// Stand-in for the Flutter embedding's DeferredComponentManager (io.flutter is not served by any registry).
package io.flutter.embedding.engine.deferredcomponents;

/**
 * Installs the engine's deferred components.
 */
public interface DeferredComponentManager {
}
