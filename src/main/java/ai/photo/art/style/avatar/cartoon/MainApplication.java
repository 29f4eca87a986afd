package ai.photo.art.style.avatar.cartoon;

import app.core.BaseApplication;
import app.track.SdkConfig;
import app.track.Tracker;

/**
 * The app's process start: every part's init runs from onCreate.
 */
public class MainApplication extends BaseApplication {

    // Analytics SDK (issue 5): the app's key and tenant id at the event receiver.
    private static final String TRACK_APP_KEY = "APP_KEY";
    private static final String TRACK_TENANT_ID = "TENANT_ID";

    @Override
    public void onCreate() {
        super.onCreate();

        // Analytics SDK (issue 5)
        Tracker.getInstance().init(this, TRACK_APP_KEY, TRACK_TENANT_ID, new SdkConfig.Builder().enable().build());
    }
}
