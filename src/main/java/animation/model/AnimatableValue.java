/*
 * A single factory method builds a BaseAnimation over the property's keyframes.
 */
package animation.model;

import animation.animator.BaseAnimation;

/**
 * An animatable property: K is its keyframe value type, A its animated value type.
 */
public interface AnimatableValue<K, A> {
    BaseAnimation<K, A> createAnimation();
}
