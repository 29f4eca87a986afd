/*
 * Minimal view contract: a presenter only needs the view's Context.
 */
package mvp;

import android.content.Context;

/**
 * A view that a presenter is attached to.
 */
public interface PresentableView {
    Context getContext();
}
