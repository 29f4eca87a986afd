/*
 * Three lifecycle callbacks with empty bodies, which a subclass can override one at a time.
 */
package helper;

import android.app.Activity;

/**
 * Hooks BaseActivity calls around its creation and on every setTheme. Nothing in the app needs
 * work done at these points, so they do nothing.
 */
public class ActivityHelper {

    public void onPreCreate(Activity activity) {
    }

    public void onPostCreate(Activity activity, boolean init) {
    }

    public void onSetTheme(Activity activity) {
    }
}
