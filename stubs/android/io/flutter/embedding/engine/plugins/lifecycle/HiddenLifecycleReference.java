// Stand-in for the Flutter embedding's HiddenLifecycleReference (io.flutter is not served by any registry).
package io.flutter.embedding.engine.plugins.lifecycle;

import androidx.lifecycle.Lifecycle;

/**
 * Carries an activity's androidx Lifecycle to plugins.
 */
public class HiddenLifecycleReference {
    private final Lifecycle lifecycle;

    public HiddenLifecycleReference(Lifecycle lifecycle) {
        this.lifecycle = lifecycle;
    }

    public Lifecycle getLifecycle() {
        return lifecycle;
    }
}
