/*
 * Picks the keyframe that covers a progress value and turns the position inside it into a 0 to 1
 * fraction, then leaves subclasses to blend the start and end values at that fraction. The
 * keyframe list is kept as given and must not be empty, because the last element is read first.
 */
package animation.animator;

import java.util.List;

import animation.Keyframe;

/**
 * An animation over a list of keyframes: K is the keyframe value type, A the animated value type.
 */
public abstract class BaseAnimation<K, A> {
    private final List<? extends Keyframe<K>> keyframes;

    protected BaseAnimation(List<? extends Keyframe<K>> keyframes) {
        this.keyframes = keyframes;
    }

    /**
     * The value at the given overall progress, taken from the keyframe that contains it (the first
     * or last keyframe outside their range). A hold keyframe keeps its start value.
     */
    public A getValue(float progress) {
        // Starts from the last keyframe so that progress at or past every end still lands on it.
        Keyframe<K> keyframe = keyframes.get(keyframes.size() - 1);
        for (Keyframe<K> candidate : keyframes) {
            // The first keyframe whose end lies after the progress wins; e.g. keyframes ending at
            // 0.5 and 1.0 with progress 0.7 pick the second.
            if (progress < candidate.getEndProgress()) {
                keyframe = candidate;
                break;
            }
        }
        if (keyframe.isHold()) {
            return getValue(keyframe, 0f);
        }
        float length = keyframe.getEndProgress() - keyframe.getStartProgress();
        // Continuing the example: (0.7 - 0.5) / 0.5 = 0.4. A zero-length keyframe counts as
        // finished.
        float linear = length <= 0f ? 1f : (progress - keyframe.getStartProgress()) / length;
        // Clamped, so progress before the first keyframe gives 0 and progress past the last gives
        // 1.
        linear = Math.max(0f, Math.min(1f, linear));
        // The keyframe's interpolator reshapes the linear fraction before it reaches the subclass.
        return getValue(keyframe, keyframe.interpolator.getInterpolation(linear));
    }

    /**
     * The value between the keyframe's start and end values at the given progress within it.
     */
    protected abstract A getValue(Keyframe<K> keyframe, float keyframeProgress);
}
