/*
 * Checks how ThemedBaseActivity ties a presenter to its screen. The @ProvidedBy annotation names
 * the presenter class, and the same presenter instance is handed to the activity that recreate
 * makes. Finishing the screen detaches and disposes the presenter and removes it from
 * InstanceRegistry. Presenter logs each lifecycle callback, so the whole order is compared as one
 * list. A screen without @ProvidedBy gets no presenter.
 */
package com.welvelix.common.ui.mvp.view;

import static org.junit.Assert.*;

import android.os.Bundle;

import com.welvelix.common.ui.activity.ThemedBaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import instance.registry.InstanceRegistry;
import instance.registry.ProvidedBy;
import mvp.BasePresenter;
import mvp.LifecycleObject;

@RunWith(RobolectricTestRunner.class)
public class PresentableBaseActivityTest {

    public static class Presenter extends BasePresenter<Screen> {
        final List<String> calls = new ArrayList<>();

        @Override protected void onCreate(Bundle savedState) { calls.add("create"); }
        @Override public void onViewAttached(Screen view) { calls.add("attach"); }
        @Override protected void onViewDetached() { calls.add("detach"); }
        @Override protected void onStart() { calls.add("start"); }
        @Override protected void onStop() { calls.add("stop"); }
        @Override protected void onDispose() { calls.add("dispose"); }
    }

    @ProvidedBy(Presenter.class)
    public static class Screen extends ThemedBaseActivity<Presenter> {
    }

    public static class PlainScreen extends ThemedBaseActivity<LifecycleObject> {
    }

    @Test
    public void presenterLivesAcrossRecreationAndIsDisposedWhenTheScreenFinishes() {
        ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).setup();
        Presenter presenter = controller.get().getPresenter();
        assertSame(controller.get(), presenter.getView());

        controller.recreate();
        assertSame(presenter, controller.get().getPresenter());
        assertSame(controller.get(), presenter.getView());

        controller.get().finish();
        // Calling finish before destroy makes this a real exit rather than a configuration change,
        // and only here is the presenter disposed.
        controller.pause().stop().destroy();
        assertNull(presenter.getView());
        assertNull(InstanceRegistry.getInstance().keyOf(presenter));
        // create and dispose happen once; attach, start, stop and detach repeat for each of the
        // two activity instances.
        assertEquals(Arrays.asList("create", "attach", "start", "stop", "detach", "attach", "start",
                "stop", "detach", "dispose"), presenter.calls);

        assertNull(Robolectric.buildActivity(PlainScreen.class).setup().get().getPresenter());
    }
}
