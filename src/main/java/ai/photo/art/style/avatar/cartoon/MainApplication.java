package ai.photo.art.style.avatar.cartoon;

import app.core.BaseApplication;

/**
 * The app's process start: every part's init runs from onCreate.
 */
public class MainApplication extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
