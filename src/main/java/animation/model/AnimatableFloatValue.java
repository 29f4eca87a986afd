/*
 * Holds float keyframes and builds a FloatAnimation from them, or, through the package-private
 * constructor, a fixed value.
 */
package animation.model;

import animation.Keyframe;
import animation.animator.BaseAnimation;
import animation.animator.FloatAnimation;

import java.util.List;

public class AnimatableFloatValue extends BaseAnimatableValue<Float, Float> {

    /**
     * Hands the base class the single value 0f in place of keyframes; only code in animation.model
     * can call it.
     */
    AnimatableFloatValue() {
        super(0f);
    }

    public AnimatableFloatValue(List<Keyframe<Float>> keyFrames) {
        super(keyFrames);
    }

    @Override
    public BaseAnimation<Float, Float> createAnimation() {
        return new FloatAnimation(keyframes);
    }
}
