/*
 * Owns one screen's presenter: getPresenter obtains it lazily, and every other method works only
 * on a presenter that already exists. restoreState must come before the first getPresenter or
 * attachView call for a saved key to be reused. saveState stores the registry key plus the
 * presenter's own Bundle, and destroy(false) leaves the instance in the registry for the next
 * holder.
 */
package mvp;

import android.os.Bundle;

import instance.registry.InstanceRegistry;
import instance.registry.Provider;

/**
 * Gives a screen its presenter. The presenter is kept in InstanceRegistry, so a screen recreated
 * after a configuration change finds the same one again through the key in its saved state. A
 * null provider means the screen has no presenter: every call is then a no-op.
 */
public class PresenterHolder<P extends LifecycleObject> {

    private static final String KEY_PRESENTER_KEY = "presenter_key";
    private static final String KEY_PRESENTER_STATE = "presenter_state";

    private final Provider<P> provider;
    private P presenter;
    private Bundle savedState;
    /**
     * Guards attachView, so a second call while a view is attached does nothing; destroy resets
     * it.
     */
    private boolean viewAttached;

    public PresenterHolder(Provider<P> provider) {
        this.provider = provider;
    }

    /**
     * Created on first use: taken from the registry when the restored state names a live one,
     * otherwise provided, registered and created with the restored presenter state.
     */
    public P getPresenter() {
        if (provider == null) {
            return null;
        }
        if (presenter == null) {
            if (savedState != null) {
                // A reused presenter is not created again. Only when the registry returns null is
                // a new one provided, registered and created below.
                presenter = InstanceRegistry.getInstance().get(savedState.getString(KEY_PRESENTER_KEY));
            }
            if (presenter == null) {
                presenter = provider.provide();
                InstanceRegistry.getInstance().register(presenter);
                presenter.create(savedState == null ? null : savedState.getBundle(KEY_PRESENTER_STATE));
            }
            // Cleared so the restored state is consumed once, whether the presenter was reused or
            // new.
            savedState = null;
        }
        return presenter;
    }

    /**
     * state may be null. It is read when the presenter is first asked for.
     */
    public void restoreState(Bundle state) {
        this.savedState = state;
    }

    public void attachView(PresentableView view) {
        P p = getPresenter();
        if (p != null && !viewAttached) {
            p.attachView(view);
            viewAttached = true;
        }
    }

    /**
     * start and stop only forward to a presenter that already exists; they never create one.
     */
    public void start() {
        if (presenter != null) {
            presenter.start();
        }
    }

    public void stop() {
        if (presenter != null) {
            presenter.stop();
        }
    }

    /**
     * Detaches the view. Only a finishing screen destroys the presenter; otherwise it stays in
     * the registry for the recreated screen.
     */
    public void destroy(boolean finishing) {
        if (presenter == null) {
            return;
        }
        if (viewAttached) {
            presenter.detachView();
            viewAttached = false;
        }
        // When finishing is false, the view is detached but the field and the registry entry stay,
        // so saveState can still record the key.
        if (finishing) {
            presenter.destroy();
            presenter = null;
        }
    }

    public Bundle saveState() {
        Bundle state = new Bundle();
        if (presenter != null) {
            // Example: a presenter registered under key K saves {presenter_key: K,
            // presenter_state: its Bundle}. The recreated screen passes this to restoreState, and
            // its first getPresenter finds K in the registry.
            state.putString(KEY_PRESENTER_KEY, InstanceRegistry.getInstance().keyOf(presenter));
            Bundle presenterState = new Bundle();
            presenter.save(presenterState);
            state.putBundle(KEY_PRESENTER_STATE, presenterState);
        }
        return state;
    }
}
