// Stand-in for the Flutter embedding's FlutterPlugin interface (io.flutter is not served by any registry).
package io.flutter.embedding.engine.plugins;

/**
 * A plugin that the engine attaches and detaches.
 */
public interface FlutterPlugin {
    void onAttachedToEngine(FlutterPluginBinding binding);

    void onDetachedFromEngine(FlutterPluginBinding binding);

    /**
     * What the engine hands to a plugin on attach and detach.
     */
    class FlutterPluginBinding {
    }
}
