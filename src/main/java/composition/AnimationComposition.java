/*
 * Stores an animation's start and end frames and derives its length from them.
 */
package composition;

/**
 * The frame range of an animation. Keyframes measure their progress against it.
 */
public class AnimationComposition {
    private final float startFrame;
    private final float endFrame;

    public AnimationComposition(float startFrame, float endFrame) {
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    public float getStartFrame() {
        return startFrame;
    }

    /**
     * The length of the composition in frames.
     */
    public float getDurationFrames() {
        // For example, frames 10 to 70 give 60. Nothing keeps the end after the start, so the
        // result can be zero or negative.
        return endFrame - startFrame;
    }
}
