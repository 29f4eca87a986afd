/*
 * Application base class that sets the locale while the base context attaches, then in onCreate
 * initializes AppContext, reapplies the locale, gives WebView a per-process data directory, and
 * registers an ActivityTracker. That tracker's listener sends each event first to EasyTracker and
 * then to the subclass listener from createListener. Subclasses customize through getLocale and
 * createListener, which both return null by default, leaving the locale unchanged and disabling
 * the second relay.
 */
package app.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatDelegate;

import app.tracker.EasyTracker;
import app.util2.LocaleUtils;

import java.util.List;
import java.util.Locale;

public class BaseApplication extends Application {

    private ActivityTracker.ActivityListener listener;

    /**
     * Relays each event to EasyTracker, then to the subclass listener; destroy is the one event
     * not dispatched to EasyTracker.
     */
    private final ActivityTracker.ActivityListener lifecycleCallbacks = new ActivityTracker.ActivityListener() {

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            EasyTracker.getInstance().dispatchActivityCreated(activity);
            // The subclass listener is null when createListener was not overridden, so only
            // EasyTracker sees the event.
            if(listener != null) listener.onActivityCreated(activity, bundle);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            EasyTracker.getInstance().dispatchActivityPaused(activity);
            if(listener != null) listener.onActivityPaused(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            EasyTracker.getInstance().dispatchActivityResumed(activity);
            if(listener != null) listener.onActivityResumed(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            EasyTracker.getInstance().dispatchActivityStarted(activity);
            if(listener != null) listener.onActivityStarted(activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            EasyTracker.getInstance().dispatchActivityStopped(activity);
            if(listener != null) listener.onActivityStopped(activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if(listener != null) listener.onActivityDestroyed(activity);
        }
    };

    @Override
    protected void attachBaseContext(Context base) {
        // Runs before onCreate, so an override of getLocale cannot rely on anything onCreate sets
        // up.
        Locale locale = getLocale(base);
        if(locale != null) {
            LocaleUtils.setAppLocale(locale);
        }
        // The context is wrapped even when no locale was chosen.
        super.attachBaseContext(LocaleUtils.wrapContext(base));
    }

    protected Locale getLocale(Context base) {
        return null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the locale after a configuration change, which can otherwise reset it.
        LocaleUtils.applyLocale(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.init(this);
        LocaleUtils.applyLocale(this);
        setWebViewDataSuffix();
        // Assigned before the tracker is registered, so the very first relayed event already sees
        // the subclass listener.
        listener = createListener();
        ActivityTracker tracker = new ActivityTracker();
        // The tracker receives lifecycleCallbacks, not the subclass listener directly, so the
        // EasyTracker dispatch always happens first.
        tracker.setListener(lifecycleCallbacks);
        registerActivityLifecycleCallbacks(tracker);
        // Fixes the app to the light theme whatever the system night setting is.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    protected ActivityTracker.ActivityListener createListener() {
        return null;
    }

    /**
     * From API 28 WebView requires each process that uses it to have its own data directory. A
     * process named like "pkg:remote" gets that name as its suffix, while the main process, whose
     * name equals the package name, keeps the default directory. It runs in onCreate, before any
     * WebView in this process is created.
     */
    private void setWebViewDataSuffix() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                String currentProcessName = getCurrentProcessName(this);
                String packageName = getPackageName();
                if (currentProcessName != null && !packageName.equals(currentProcessName)) {
                    WebView.setDataDirectorySuffix(currentProcessName);
                }
            }
        } catch (Throwable e) {
            // Any failure is only reported, so application startup continues.
            ErrorReporter.getInstance().report(e);
        }
    }

    /**
     * On API 28+ asks Application directly; earlier, scans the running processes for the entry
     * whose pid is this process's pid, and returns null if none matches or the service is
     * unavailable.
     */
    private String getCurrentProcessName(Context ctx) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        ActivityManager activityManager =
                (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) return null;
        List<ActivityManager.RunningAppProcessInfo> plist =
                activityManager.getRunningAppProcesses();
        if (plist != null && plist.size() > 0) {
            for (ActivityManager.RunningAppProcessInfo info : plist) {
                if (info.pid == Process.myPid()) {
                    return info.processName;
                }
            }
        }
        return null;
    }
}
