/*
 * Blends colours between keyframes by mixing each of the four 8-bit channels of the packed ARGB
 * int on its own and packing the results into a new ColorData.
 */
package animation.animator;

import java.util.List;

import animation.Keyframe;
import animation.content.ColorData;

public class ColorAnimation extends BaseAnimation<ColorData, ColorData> {

    public ColorAnimation(List<Keyframe<ColorData>> keyframes) {
        super(keyframes);
    }

    /**
     * Each ARGB channel moves linearly from the start colour to the end colour.
     */
    @Override
    protected ColorData getValue(Keyframe<ColorData> keyframe, float keyframeProgress) {
        int start = keyframe.startValue.getColor();
        int end = keyframe.endValue.getColor();
        int color = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            // The unsigned shift keeps the alpha byte from being sign-extended.
            int from = (start >>> shift) & 0xff;
            int to = (end >>> shift) & 0xff;
            // The mask keeps each channel inside its own byte; e.g. 0xFF000000 to 0xFFFFFFFF at
            // 0.5 gives 127.5, rounded to 128, in each colour channel: 0xFF808080.
            color |= (Math.round(from + keyframeProgress * (to - from)) & 0xff) << shift;
        }
        return new ColorData(color);
    }
}
