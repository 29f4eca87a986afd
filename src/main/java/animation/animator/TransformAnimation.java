package animation.animator;

import animation.model.AnimatableTransform;

/**
 * The animation of a transform, created from its model.
 */
public class TransformAnimation {

    public TransformAnimation(AnimatableTransform transform) {
    }
}
