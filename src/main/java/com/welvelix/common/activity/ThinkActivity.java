/*
 * Base activity that keeps its own destroyed flag so that dialog requests arriving after teardown
 * are dropped. Dialog transactions avoid the strict commit, so they also work after
 * onSaveInstanceState.
 */
package com.welvelix.common.activity;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.lifecycle.ActivityRegistry;

/**
 * Base of every screen. Dialog fragments are shown and dismissed allowing state loss, and the
 * activity stays in ActivityRegistry from create to destroy.
 */
public class ThinkActivity extends AppCompatActivity {

    /**
     * Set only in onDestroy and never reset.
     */
    private boolean activityDestroyed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityRegistry.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        // The flag is set before registry removal and the super call, so code that runs during
        // teardown already sees the activity as destroyed.
        activityDestroyed = true;
        ActivityRegistry.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /**
     * Skipped once the activity is finishing or destroyed.
     */
    public void showDialogFragment(DialogFragment fragment, String tag) {
        if (isFinishing() || activityDestroyed) {
            return;
        }
        // commitAllowingStateLoss avoids the IllegalStateException a plain commit throws after
        // onSaveInstanceState, but the added dialog may be lost when state is restored.
        getSupportFragmentManager().beginTransaction().add(fragment, tag).commitAllowingStateLoss();
    }

    public void dismissDialogFragment(DialogFragment fragment) {
        fragment.dismissAllowingStateLoss();
    }

    public void dismissDialogFragment(String tag) {
        // Nothing happens when no fragment has the tag or when that fragment is not a
        // DialogFragment.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).dismissAllowingStateLoss();
        }
    }

    public boolean isActivityDestroyed() {
        return activityDestroyed;
    }

    public FragmentManager getHostFragmentManager() {
        return getSupportFragmentManager();
    }

    /**
     * Called right before the user is sent to another app.
     */
    protected void onLeaveForExternalApp() {
    }

    /**
     * Returns the activity itself, so callers get an activity context rather than the application
     * context.
     */
    public Context getContext() {
        return this;
    }
}
