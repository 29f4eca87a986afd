/*
 * Wraps an AnimatableTransform and exposes it unchanged; it computes no per-frame values itself.
 */
package animation.animator;

import animation.model.AnimatableTransform;

/**
 * The animation of a transform; it reads its properties from the model it was created from.
 */
public class TransformAnimation {
    private final AnimatableTransform transform;

    public TransformAnimation(AnimatableTransform transform) {
        this.transform = transform;
    }

    public AnimatableTransform getTransform() {
        return transform;
    }
}
