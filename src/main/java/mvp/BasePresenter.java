/*
 * Implements LifecycleObject by turning each final lifecycle call into a protected hook that
 * subclasses override. The attached view is kept in a field that is null outside attach and
 * detach. On destroy, the registered listeners run before onDispose.
 */
package mvp;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the presenters. Needs a public no-argument constructor, because AnnotationProvider
 * creates it by reflection. getView() is null while no view is attached.
 */
public abstract class BasePresenter<V extends PresentableView> implements LifecycleObject {

    private final List<OnDestroyListener> onDestroyListeners = new ArrayList<>();
    private V view;

    public V getView() {
        return view;
    }

    @Override
    public void addOnDestroyListener(OnDestroyListener listener) {
        onDestroyListeners.add(listener);
    }

    @Override
    public final void create(Bundle savedState) {
        onCreate(savedState);
    }

    /**
     * The cast is unchecked, so a view that is not a V fails only where the subclass uses it as
     * one.
     */
    @SuppressWarnings("unchecked")
    @Override
    public final void attachView(PresentableView view) {
        this.view = (V) view;
        onViewAttached(this.view);
    }

    @Override
    public final void detachView() {
        // The hook runs before the field is cleared, so it can still reach the view through
        // getView().
        onViewDetached();
        view = null;
    }

    @Override
    public final void start() {
        onStart();
    }

    @Override
    public final void stop() {
        onStop();
    }

    @Override
    public final void save(Bundle outState) {
        onSave(outState);
    }

    @Override
    public final void destroy() {
        // Iterates over a copy, so a listener that adds another listener during destroy does not
        // disturb the loop. The list is then cleared, so each listener runs once.
        for (OnDestroyListener listener : new ArrayList<>(onDestroyListeners)) {
            listener.onDestroy();
        }
        onDestroyListeners.clear();
        onDispose();
    }

    protected void onCreate(Bundle savedState) {
    }

    public void onViewAttached(V view) {
    }

    protected void onViewDetached() {
    }

    protected void onStart() {
    }

    protected void onPause() {
    }

    protected void onStop() {
    }

    protected void onSave(Bundle outState) {
    }

    protected void onDispose() {
    }
}
