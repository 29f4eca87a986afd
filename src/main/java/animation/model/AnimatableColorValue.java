/*
 * Wraps a list of color keyframes and turns them into a color animation on request; this subclass
 * only chooses which animation type to build.
 */
package animation.model;

import animation.Keyframe;
import animation.animator.BaseAnimation;
import animation.animator.ColorAnimation;
import animation.content.ColorData;

import java.util.List;

public class AnimatableColorValue extends BaseAnimatableValue<ColorData, ColorData> {

    public AnimatableColorValue(List<Keyframe<ColorData>> keyFrames) {
        super(keyFrames);
    }

    @Override public BaseAnimation<ColorData, ColorData> createAnimation() {
        // Each call returns a new ColorAnimation.
        return new ColorAnimation(keyframes);
    }
}
