/*
 * Holds the nine animated properties of a layer transform and passes itself to a
 * TransformAnimation when asked to animate. Every field is final and only read through getters, so
 * the object does not change after construction. Any property may be null, and the no-argument
 * constructor leaves all of them null, so whoever reads the getters has to allow for missing
 * values.
 */
package animation.model;

import animation.animator.TransformAnimation;
import animation.content.ContentModel;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.animation.content.Content;
import com.airbnb.lottie.model.animatable.AnimatableIntegerValue;
import com.airbnb.lottie.model.animatable.AnimatablePointValue;
import com.airbnb.lottie.model.animatable.AnimatableScaleValue;
import com.airbnb.lottie.model.layer.Layer;

import android.graphics.PointF;

/**
 * Lottie's "transform" object.
 */
public class AnimatableTransform implements ContentModel {
    private final AnimatablePointValue anchorPoint;
    /**
     * Typed as the general AnimatableValue rather than AnimatablePointValue, so any implementation
     * producing PointF values can supply the position.
     */
    private final AnimatableValue<PointF, PointF> position;
    private final AnimatableScaleValue scale;
    private final AnimatableFloatValue rotation;
    /**
     * Opacity is integer-valued, while startOpacity and endOpacity below are float values held
     * separately from it.
     */
    private final AnimatableIntegerValue opacity;
    private final AnimatableFloatValue startOpacity;
    private final AnimatableFloatValue endOpacity;
    private final AnimatableFloatValue skew;
    private final AnimatableFloatValue skewAngle;

    /**
     * Builds a transform with nothing set.
     */
    public AnimatableTransform() {
        this(null, null, null, null, null, null, null,
                null, null);
    }

    public AnimatableTransform(AnimatablePointValue anchorPoint,
                        AnimatableValue<PointF, PointF> position, AnimatableScaleValue scale,
                        AnimatableFloatValue rotation, AnimatableIntegerValue opacity,
                        AnimatableFloatValue startOpacity, AnimatableFloatValue endOpacity,
                        AnimatableFloatValue skew, AnimatableFloatValue skewAngle) {
        this.anchorPoint = anchorPoint;
        this.position = position;
        this.scale = scale;
        this.rotation = rotation;
        this.opacity = opacity;
        this.startOpacity = startOpacity;
        this.endOpacity = endOpacity;
        this.skew = skew;
        this.skewAngle = skewAngle;
    }

    @Override
    public Content createContent(LottieDrawable lottieDrawable, Layer layer) {
        return null;
    }

    /**
     * Each call makes a new TransformAnimation that receives this model as a whole rather than its
     * individual values.
     */
    public TransformAnimation createAnimation() {
        return new TransformAnimation(this);
    }

    public AnimatablePointValue getAnchorPoint() {
        return anchorPoint;
    }

    public AnimatableFloatValue getEndOpacity() {
        return endOpacity;
    }

    public AnimatableIntegerValue getOpacity() {
        return opacity;
    }

    public AnimatableValue<PointF, PointF> getPosition() {
        return position;
    }

    public AnimatableFloatValue getRotation() {
        return rotation;
    }

    public AnimatableScaleValue getScale() {
        return scale;
    }

    public AnimatableFloatValue getSkew() {
        return skew;
    }

    public AnimatableFloatValue getSkewAngle() {
        return skewAngle;
    }

    public AnimatableFloatValue getStartOpacity() {
        return startOpacity;
    }
}
