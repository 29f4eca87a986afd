/*
 * Base activity that routes creation and theme changes through a shared helper and, when a
 * subclass supplies tab options, through a tab pager delegate. onCreate runs the helper's
 * pre-create step before the framework's onCreate and its post-create step after it, then builds
 * the tab delegate. Pause, resume and state saving are forwarded to that delegate only when it
 * exists. setTheme records the last theme id it was given so subclasses can read it back.
 */
package com.welvelix.common.ui.activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;

import com.welvelix.common.activity.ThinkActivity;

import helper.ActivityHelper;
import ui.tab.TabPagerHelper;

/**
 * Base activity that keeps track of the applied theme and optionally hosts tab pages.
 */
public abstract class BaseActivity extends ThinkActivity {

    private final ActivityHelper activityHelper = new ActivityHelper();

    private TabPagerHelper tabActivityDelegate;
    private int themeResId;

    public int getThemeResId() {
        return themeResId;
    }

    /**
     * Override this method if your activity uses tabs.
     */
    protected TabPagerHelper.TabOptions getTabDescriptor() {
        return null;
    }

    public TabPagerHelper getTabActivityDelegate() {
        if (tabActivityDelegate == null) {
            // Thrown when there is no delegate, either because getTabDescriptor returned null or
            // because onCreate has not run yet.
            throw new IllegalStateException("Call getTabActivityDelegate() only when getTabDescriptor returns " +
                                                    "valid value!");
        }
        return tabActivityDelegate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activityHelper.onPreCreate(this);
        super.onCreate(savedInstanceState);
        // The value from shouldInitHelper is passed to the helper's post-create step, and a
        // subclass can override it to return false.
        activityHelper.onPostCreate(this, shouldInitHelper());

        // The delegate is created only here, so it stays null for activities without tab options,
        // which is why the lifecycle methods below check for null.
        TabPagerHelper.TabOptions tabOptions = getTabDescriptor();
        if (tabOptions != null) {
            tabActivityDelegate = new TabPagerHelper(this, tabOptions);
            tabActivityDelegate.setupViews(savedInstanceState);
        }
    }

    protected boolean shouldInitHelper() {
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (tabActivityDelegate != null) {
            tabActivityDelegate.onInactive();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (tabActivityDelegate != null) {
            tabActivityDelegate.onActive();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (tabActivityDelegate != null) {
            // Tab state is written into the same bundle before the framework saves its own state.
            tabActivityDelegate.saveState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    protected boolean shouldApplyThemeOnSetTheme() {
        return true;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void setTheme(int resid) {
        // The helper's theme hook runs before the id is stored and before the framework applies
        // the theme.
        if (shouldApplyThemeOnSetTheme()) {
            activityHelper.onSetTheme(this);
        }
        // Because the field defaults to 0, it holds 0 until setTheme is first called and
        // afterwards holds the most recent id passed in.
        this.themeResId = resid;
        super.setTheme(resid);
    }
}
