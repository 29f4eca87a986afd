/*
 * Extends the library upgrade screen with what that screen asks of the app: the scene from the
 * launching intent, the package's first-install time and a launch count. The count lives in the
 * "upgrade" PrefStore under launch_times. MainApplication bumps it through the static recordLaunch
 * at each process start, and getLaunchTimes reads it back.
 */
package ai.photo.art.style.avatar.cartoon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import app.core.PrefStore;

import com.welvelix.license.ui.activity.LicenseUpgradeActivity;
import com.welvelix.license.ui.presenter.LicenseUpgradePresenter;

import instance.registry.ProvidedBy;

/**
 * The app's upgrade screen: the scene it was opened from, the install time and the app's launch
 * count for the purchase events.
 */
@ProvidedBy(LicenseUpgradePresenter.class)
public class UpgradeActivity extends LicenseUpgradeActivity {

    private static final String EXTRA_SCENE = "scene";
    private static final PrefStore prefs = new PrefStore("upgrade");

    /**
     * A null scene is reported as "Common".
     */
    public static void start(Context context, String scene) {
        Intent intent = new Intent(context, UpgradeActivity.class);
        intent.putExtra(EXTRA_SCENE, scene);
        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not an
        // activity, such as the application.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Counts one launch of the app; MainApplication calls it at each start.
     */
    public static void recordLaunch(Context context) {
        // Read, add one, write back: the first call stores 1.
        prefs.putLong(context, "launch_times", prefs.getLong(context, "launch_times", 0L) + 1);
    }

    @Override
    protected String getScene() {
        // Null when the screen was started without a scene.
        return getIntent().getStringExtra(EXTRA_SCENE);
    }

    @Override
    protected long getInstallTimeMillis() {
        try {
            // The package's first install time in milliseconds since the epoch; updates do not
            // change it.
            return getPackageManager().getPackageInfo(getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            // Looking up the app's own package; 0 if it is somehow not found.
            return 0L;
        }
    }

    @Override
    protected long getLaunchTimes() {
        // Stays 0 until recordLaunch has run once.
        return prefs.getLong(this, "launch_times", 0L);
    }
}
