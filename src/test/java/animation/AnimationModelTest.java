/*
 * Checks keyframe progress math, value callbacks, and float and color animations. The
 * composition's frames run from 10 to 110, so a frame's progress is (frame − 10) / 100.
 */
package animation;

import static org.junit.Assert.*;

import android.view.animation.LinearInterpolator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import animation.animator.BaseAnimation;
import animation.content.ColorData;
import animation.model.AnimatableColorValue;
import animation.model.AnimatableFloatValue;
import composition.AnimationComposition;

@RunWith(RobolectricTestRunner.class)
public class AnimationModelTest {
    private final AnimationComposition composition = new AnimationComposition(10f, 110f);

    @Test
    public void keyframesCallbacksAndAnimatableValuesWork() {
        Keyframe<Float> first = new Keyframe<>(composition, 0f, 10f, new LinearInterpolator(), 30f, 60f);
        // Frames 30 and 60 give (30 − 10) / 100 = 0.2 and (60 − 10) / 100 = 0.5.
        assertEquals(0.2f, first.getStartProgress(), 1e-6f);
        assertEquals(0.5f, first.getEndProgress(), 1e-6f);
        // The range is half-open: the start progress is inside it, the end progress is not.
        assertTrue(first.containsFrame(0.2f));
        assertFalse(first.containsFrame(0.5f));

        ValueCallback2<Float> fixed = new ValueCallback2<>(7f);
        // A callback built with a fixed value returns that value whatever frames and progress are
        // passed.
        assertEquals(7f, fixed.interpolate(0f, 1f, 1f, 2f, 0.5f, 0.5f, 0.5f), 0f);
        ValueCallback2<Float> perFrame = new ValueCallback2<Float>(0f) {
            @Override
            public Float getValue(FrameInfo<Float> info) {
                return info.getStartValue() + info.getInterpolatedKeyframeProgress() * info.getEndFrame();
            }
        };
        // perFrame works its value out from FrameInfo fields, so the expected 3 checks which
        // arguments arrive as the start value, the interpolated keyframe progress and the end
        // frame.
        assertEquals(3f, perFrame.interpolate(0f, 4f, 1f, 2f, 0.1f, 0.5f, 0.9f), 0f);

        AnimatableFloatValue value = new AnimatableFloatValue(List.of(first));
        BaseAnimation<Float, Float> animation = value.createAnimation();
        // Each createAnimation call builds a new animation.
        assertNotSame(animation, value.createAnimation());
        // 0.35 lies 0.15 into the 0.2 to 0.5 range, which is half of it; linear interpolation from
        // 0 to 10 then gives 5.
        assertEquals(5f, animation.getValue(0.35f), 1e-5f);

        Keyframe<ColorData> fade = new Keyframe<>(composition, new ColorData(0xff000000), new ColorData(0xff0000ff),
                new LinearInterpolator(), 10f, 110f);
        // Frames 10 to 110 span progress 0 to 1; at 0.5 the blue channel goes halfway from 0 to
        // 255 and lands on 0x80, while alpha stays 0xff.
        assertEquals(0xff000080, new AnimatableColorValue(List.of(fade)).createAnimation().getValue(0.5f).getColor());
    }

    @Test
    public void progressEdgesWithoutCompositionOrEndFrame() {
        // A keyframe built from a value alone has no composition; it covers progress 0 to 1 and
        // holds.
        Keyframe<Float> still = new Keyframe<>(4f);
        assertEquals(0f, still.getStartProgress(), 0f);
        assertEquals(1f, still.getEndProgress(), 0f);
        assertTrue(still.isHold());
        // A null end frame makes the end progress 1, and progress 1 itself is still outside the
        // range.
        Keyframe<Float> last = new Keyframe<>(composition, 1f, 2f, new LinearInterpolator(), 60f, null);
        assertEquals(1f, last.getEndProgress(), 0f);
        assertTrue(last.containsFrame(0.99f));
        assertFalse(last.containsFrame(1f));
    }
}
