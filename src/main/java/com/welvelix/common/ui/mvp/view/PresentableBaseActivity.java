/*
 * Activity base that owns a presenter holder and drives it from the activity lifecycle. The holder
 * is built during instance initialization from the concrete class. It restores saved presenter
 * state and attaches this view in onCreate, starts and stops together with the activity, and saves
 * its state under a fixed bundle key. On destroy it is told whether the activity is finishing.
 */
package com.welvelix.common.ui.mvp.view;

import android.os.Bundle;

import com.welvelix.common.ui.activity.WithProgressDialogActivity;
import instance.registry.AnnotationProvider;
import mvp.LifecycleObject;
import mvp.PresentableView;
import mvp.PresenterHolder;

/**
 * Base activity that hosts a presenter.
 */
public abstract class PresentableBaseActivity<P extends LifecycleObject>
        extends WithProgressDialogActivity
        implements PresentableView {
    private final PresenterHolder<P> presenterHolder;

    {
        // getClass() returns the concrete subclass, so the provider reads that subclass's
        // annotation rather than this base's.
        presenterHolder = new PresenterHolder<>(AnnotationProvider.fromAnnotation(getClass()));
    }

    public P getPresenter() {
        return presenterHolder.getPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // State is restored before attachView, using the same presenter_state key that
            // onSaveInstanceState writes.
            presenterHolder.restoreState(savedInstanceState.getBundle("presenter_state"));
        }
        presenterHolder.attachView(this);
    }

    @Override
    protected void onDestroy() {
        // isFinishing() tells the holder whether this is a final exit or a teardown for
        // recreation.
        presenterHolder.destroy(isFinishing());
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBundle("presenter_state", presenterHolder.saveState());
    }

    @Override
    protected void onStart() {
        super.onStart();
        presenterHolder.start();
    }

    @Override
    protected void onStop() {
        // The presenter stops before the activity, mirroring onStart, where it starts after
        // super.onStart.
        presenterHolder.stop();
        super.onStop();
    }
}
