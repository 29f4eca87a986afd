/*
 * Subclasses supply showDialogFragment, and onCreate decides whether to call it.
 */
package com.welvelix.common.ui.activity;

import android.os.Bundle;

import mvp.LifecycleObject;

/**
 * A screen that only shows a dialog fragment. The dialog is shown on first creation; after
 * recreation the fragment manager brings it back by itself.
 */
public abstract class DialogFragmentActivity extends ThemedBaseActivity<LifecycleObject> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null bundle means recreation, and showing the dialog again then would add a second
        // copy.
        if (savedInstanceState == null) {
            showDialogFragment();
        }
    }

    protected abstract void showDialogFragment();
}
