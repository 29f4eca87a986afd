/*
 * A mutable holder for one frame's keyframe data: the frame range, the start and end values, and
 * three progress figures. set overwrites every field and returns the same object, so one instance
 * can be refilled and passed along for each frame.
 */
package animation;

/**
 * The frame information handed to {@link ValueCallback2#getValue(FrameInfo)}.
 */
public class FrameInfo<T> {
    private float startFrame;
    private float endFrame;
    private T startValue;
    private T endValue;
    /**
     * Progress through the current keyframe before its interpolator is applied; the next field
     * holds it after the interpolator, and overallProgress spans the whole animation.
     */
    private float linearKeyframeProgress;
    private float interpolatedKeyframeProgress;
    private float overallProgress;

    public FrameInfo<T> set(float startFrame, float endFrame, T startValue, T endValue,
                            float linearKeyframeProgress, float interpolatedKeyframeProgress, float overallProgress) {
        this.startFrame = startFrame;
        this.endFrame = endFrame;
        this.startValue = startValue;
        this.endValue = endValue;
        this.linearKeyframeProgress = linearKeyframeProgress;
        this.interpolatedKeyframeProgress = interpolatedKeyframeProgress;
        this.overallProgress = overallProgress;
        return this;
    }

    public float getStartFrame() {
        return startFrame;
    }

    public float getEndFrame() {
        return endFrame;
    }

    public T getStartValue() {
        return startValue;
    }

    public T getEndValue() {
        return endValue;
    }

    public float getLinearKeyframeProgress() {
        return linearKeyframeProgress;
    }

    public float getInterpolatedKeyframeProgress() {
        return interpolatedKeyframeProgress;
    }

    public float getOverallProgress() {
        return overallProgress;
    }
}
