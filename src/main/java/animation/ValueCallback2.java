package animation;

/**
 * Supplies the value of an animated property.
 */
public class ValueCallback2<T> {
    private animation.animator.BaseAnimation<?, ?> animation;
    /**
     * A single FrameInfo is reused for every interpolate call. An override of getValue must
     * therefore read its fields before returning and not keep the reference, because the next call
     * overwrites them.
     */
    private final FrameInfo<T> frameInfo = new FrameInfo<>();
    protected T value;

    /**
     * @param value The value returned by {@link #getValue(FrameInfo)} unless it is overridden.
     */
    public ValueCallback2(T value) {
        this.value = value;
    }

    /**
     * Returns the value for the given frame information; by default the value passed to the constructor.
     */
    public T getValue(FrameInfo<T> frameInfo) {
        // The base version ignores frameInfo. Subclasses override this method to compute a value
        // per frame.
        return value;
    }

    /**
     * @param startFrame  The start frame of the location in the animation.
     * @param endFrame    The end frame of the location in the animation.
     * @param startValue  The value that would be returned at the start frame.
     * @param endValue    The value that would be returned at the end frame.
     * @param linearKeyframeProgress The overall linear progress of the Keyframe.
     * @param currentKeyframeProgress The progress within the current keyframe.
     * @param overallProgress The overall linear progress of the animation.
     */
    public final T interpolate(float startFrame, float endFrame, T startValue, T endValue,
                               float linearKeyframeProgress, float currentKeyframeProgress, float overallProgress) {
        return getValue(frameInfo.set(startFrame, endFrame, startValue, endValue, linearKeyframeProgress,
            currentKeyframeProgress, overallProgress));
    }

    public final void setAnimation(animation.animator.BaseAnimation<?, ?> animation) {
        this.animation = animation;
    }
}
