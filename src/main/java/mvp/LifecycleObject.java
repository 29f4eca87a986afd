/*
 * Lifecycle contract for presenters: create with restored state, attach and detach a view, start,
 * stop, save state, and finally destroy, which also notifies the registered destroy listeners.
 */
package mvp;

import android.os.Bundle;

/**
 * An object that lives with a screen (a presenter). PresenterHolder creates it, attaches and
 * detaches its view, starts, stops and saves it, and destroys it when the screen finishes. It may
 * outlive one screen instance across a configuration change.
 */
public interface LifecycleObject {

    /**
     * Notified from destroy(); BasePresenter runs these before its own cleanup.
     */
    interface OnDestroyListener {
        void onDestroy();
    }

    /**
     * The listener runs once, when destroy() is called.
     */
    void addOnDestroyListener(OnDestroyListener listener);

    /**
     * savedState is the Bundle filled by save(), or null on a fresh start.
     */
    void create(Bundle savedState);

    void attachView(PresentableView view);

    void detachView();

    void start();

    void stop();

    void save(Bundle outState);

    /**
     * Runs the destroy listeners, then releases the object's own resources.
     */
    void destroy();
}
