/*
 * Registers with the Flutter engine as a plugin but does nothing when attached to or detached from
 * it.
 */
package app.flutter;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

public class NoOpFlutterPlugin implements FlutterPlugin {
    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        // No implementation
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        // No implementation
    }
}
