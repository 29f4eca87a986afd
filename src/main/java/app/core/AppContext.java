/*
 * Holds the Application and a main-thread Handler, both set by init. Call init first and on the
 * main thread, because the Handler binds to the calling thread's Looper.
 */
package app.core;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.os.Handler;

/**
 * Provides a global application context.
 */
public class AppContext {
    @SuppressLint("StaticFieldLeak")
    private static Application application;

    public static Context getContext() {
        return application;
    }

    private static Handler mainHandler;

    public static void runOnMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public static void init(Application application) {
        AppContext.application = application;
        // Before init runs, getContext returns null and runOnMainThread throws
        // NullPointerException.
        mainHandler = new Handler();
    }
}
