/*
 * Keyframe-list base for animatable properties, where a single value becomes one keyframe; each
 * subclass builds the matching BaseAnimation from the list.
 */
package animation.model;

import java.util.Collections;
import java.util.List;

import animation.Keyframe;
import animation.animator.BaseAnimation;

/**
 * An animatable property held as a list of keyframes.
 */
abstract class BaseAnimatableValue<V, O> implements AnimatableValue<V, O> {
    /**
     * Package-visible so that subclasses read the keyframes when building their animations.
     */
    final List<Keyframe<V>> keyframes;

    /**
     * A single static value.
     */
    BaseAnimatableValue(V value) {
        // singletonList is immutable, so a static value's list cannot be added to later.
        this(Collections.singletonList(new Keyframe<>(value)));
    }

    BaseAnimatableValue(List<Keyframe<V>> keyframes) {
        this.keyframes = keyframes;
    }

    @Override
    public abstract BaseAnimation<V, O> createAnimation();
}
