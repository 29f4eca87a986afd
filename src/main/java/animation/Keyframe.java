/*
 * Holds one animated segment: a start value and an end value tied to a start frame and an end
 * frame, plus an optional interpolator for the span. Frames are turned into fractions of the
 * composition's length, measured from the composition's start frame. The progress values and the
 * typed start and end values are computed on first request and then cached in fields. A keyframe
 * built from a single value has no composition and covers the whole 0 to 1 progress range.
 */
package animation;

import android.graphics.PointF;
import android.view.animation.Interpolator;

import composition.AnimationComposition;

public class Keyframe<T> {

    private final AnimationComposition composition;
    public final T startValue;
    public T endValue;

    /**
     * Optional interpolator for the interval between this keyframe and the next.
     */
    public final Interpolator interpolator;
    /**
     * Start frame of the keyframe. Corresponds to startValue.
     */
    public final float startFrame;
    /**
     * End frame of the keyframe. Corresponds to endValue.
     */
    public Float endFrame;

    /**
     * These values mark a cache slot as not yet filled, and the getters compare against the same
     * values, so a real value equal to one of them is read again on every call.
     */
    private float cachedStartFloat = -3987645.8f;
    private float cachedEndFloat = -3987645.8f;
    private int cachedStartInt = 784923401;
    private int cachedEndInt = 784923401;
    private float cachedStartProgress = Float.MIN_VALUE;
    private float cachedEndProgress = Float.MIN_VALUE;

    public PointF startPathControl = null;
    public PointF endPathControl = null;

    public Keyframe(AnimationComposition composition, T startValue, T endValue,
                    Interpolator interpolator, float startFrame, Float endFrame) {
        this.composition = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = interpolator;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    /**
     * Static keyframe: with no composition the progress getters return 0 and 1, so containsFrame
     * is true for any progress in [0, 1).
     */
    public Keyframe(T value) {
        composition = null;
        this.startValue = value;
        this.endValue = value;
        this.interpolator = null;
        startFrame = Float.MIN_VALUE;
        endFrame = Float.MAX_VALUE;
    }

    /**
     * Whether the given progress lies within this keyframe's progress interval.
     */
    public boolean containsFrame(float frame) {
        // The interval is half-open, so a progress equal to the end progress lies outside this
        // keyframe.
        return frame >= getStartProgress() && frame < getEndProgress();
    }

    public float getEndFloatValue() {
        if (cachedEndFloat == -3987645.8f) {
            // The cast needs endValue to be a Float; any other type throws ClassCastException
            // here.
            cachedEndFloat = (Float) endValue;
        }
        return cachedEndFloat;
    }

    public int getEndIntValue() {
        if (cachedEndInt == 784923401) {
            cachedEndInt = (Integer) endValue;
        }
        return cachedEndInt;
    }

    public float getEndProgress() {
        if (composition == null) {
            return 1f;
        } else {
            if (cachedEndProgress == Float.MIN_VALUE) {
                if (endFrame == null) {
                    // With no end frame, this keyframe runs to the end of the animation.
                    cachedEndProgress = 1f;
                } else {
                    // Find the real progress of endFrame (its progress in time)
                    float startProgress = getStartProgress();
                    // Example: a composition starting at frame 0 and 100 frames long, with
                    // startFrame 20 and endFrame 50, gives start progress 0.2 and end progress 0.2
                    // + 30/100 = 0.5. Once this is cached, a later change to endFrame is not
                    // reflected.
                    float frameAsProgress = (endFrame - startFrame) / composition.getDurationFrames();
                    cachedEndProgress = startProgress + frameAsProgress;
                }
            }
            return cachedEndProgress;
        }
    }

    public float getStartFloatValue() {
        if (cachedStartFloat == -3987645.8f) {
            cachedStartFloat = (Float) startValue;
        }
        return cachedStartFloat;
    }

    public int getStartIntValue() {
        if (cachedStartInt == 784923401) {
            cachedStartInt = (Integer) startValue;
        }
        return cachedStartInt;
    }

    public float getStartProgress() {
        if (composition == null) {
            return 0;
        }
        if (cachedStartProgress == Float.MIN_VALUE) {
            // Find the progress of startFrame (its progress in time)
            cachedStartProgress = (startFrame - composition.getStartFrame()) / composition.getDurationFrames();
        }
        return cachedStartProgress;
    }

    public boolean isHold() {
        return interpolator == null;
    }

    @Override
    public String toString() {
        return "Keyframe{" +
                "startValue=" + startValue +
                ", endValue=" + endValue +
                ", startFrame=" + startFrame +
                ", endFrame=" + endFrame +
                ", interpolator=" + interpolator +
                '}';
    }
}
