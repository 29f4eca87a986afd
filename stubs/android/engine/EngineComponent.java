// Stand-in for the Flutter embedding's DeferredComponentManager, under the name the code uses (io.flutter is not served by any registry).
package engine;

/**
 * Installs the engine's deferred components.
 */
public interface EngineComponent {
}
