/*
 * A single factory method builds the Lottie Content for a given drawable and layer.
 */
package animation.content;

import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.animation.content.Content;
import com.airbnb.lottie.model.layer.Layer;

/**
 * A model that can build the drawable content of a layer.
 */
public interface ContentModel {
    Content createContent(LottieDrawable drawable, Layer layer);
}
