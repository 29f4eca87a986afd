/*
 * Blends linearly between a keyframe's start and end floats at the interpolated fraction.
 */
package animation.animator;

import java.util.List;

import animation.Keyframe;

public class FloatAnimation extends BaseAnimation<Float, Float> {

    public FloatAnimation(List<Keyframe<Float>> keyframes) {
        super(keyframes);
    }

    @Override
    protected Float getValue(Keyframe<Float> keyframe, float keyframeProgress) {
        float start = keyframe.getStartFloatValue();
        // e.g. 10 to 20 at 0.25 gives 12.5.
        return start + keyframeProgress * (keyframe.getEndFloatValue() - start);
    }
}
