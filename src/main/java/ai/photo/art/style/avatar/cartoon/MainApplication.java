package ai.photo.art.style.avatar.cartoon;

import app.core.BaseApplication;
import app.core.ClassNameRegistry;
import app.core2.LogManager;

/**
 * The app's process start: every part's init runs from onCreate.
 */
public class MainApplication extends BaseApplication {

    @Override
    public void onCreate() {
        // Core helpers: logger tags before any class builds its logger, then file logging.
        ClassNameRegistry.register();
        LogManager.initLogger(this);
        // End of core helpers.

        super.onCreate();
    }
}
