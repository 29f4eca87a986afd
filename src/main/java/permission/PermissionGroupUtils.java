/*
 * Connects a screen to the permission request page. requestPermissions stores a one-shot callback
 * and starts RuntimePermissionRequestActivity. The page later calls notifyPermissionResult, whose
 * package-scoped broadcast reaches the receiver registered by init, and the receiver passes the
 * lists to the stored callback. init must run before a request, and destroy when the screen goes
 * away.
 */
package permission;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.StringRes;

import com.welvelix.common.runtimepermissionguide.ui.RuntimePermissionRequestActivity;

import java.util.ArrayList;
import java.util.List;

import app.core.TagLogger;
import app.util2.DeviceUtils;
import model.PermissionGroup;

/**
 * Runtime permissions by group. Statically: the group of a permission, and the hand-off of a
 * request's result. Per screen: a helper that asks RuntimePermissionRequestActivity for
 * permissions and hands the result it broadcasts to the screen's callback.
 */
public class PermissionGroupUtils {

    private static final TagLogger logger = TagLogger.forClass(PermissionGroupUtils.class);

    /**
     * Action and extra keys shared by the sender in notifyPermissionResult and the receiver in
     * init; both sides must use the same strings.
     */
    private static final String ACTION_PERMISSION_RESULT = "permission.action.PERMISSION_RESULT";
    private static final String EXTRA_GRANTED = "granted";
    private static final String EXTRA_DENIED = "denied";
    private static final String EXTRA_ALL_GRANTED = "all_granted";

    public interface Callback {
        void onPermissionResult(List<String> granted, List<String> denied, boolean allGranted);
    }

    private final Activity activity;
    private final int title;
    /**
     * Only the latest request's callback waits; a new request replaces one that has not been
     * answered.
     */
    private Callback callback;
    private BroadcastReceiver resultReceiver;

    /**
     * title is a string resource naming the requesting screen, shown by the request page.
     */
    public PermissionGroupUtils(Activity activity, @StringRes int title) {
        this.activity = activity;
        this.title = title;
    }

    /**
     * The group of a manifest permission, or null for a permission the app does not group.
     */
    public static PermissionGroup getPermissionGroup(String permission) {
        return PermissionGroup.of(permission);
    }

    /**
     * Sends the result of a request, within this app, to the helper waiting for it.
     */
    public static void notifyPermissionResult(Context context, List<String> granted, List<String> denied, boolean allGranted) {
        Intent intent = new Intent(ACTION_PERMISSION_RESULT);
        // setPackage limits delivery to receivers in this app, matching the not-exported receiver
        // registered in init.
        intent.setPackage(context.getPackageName());
        // granted and denied must be non-null; they are copied into ArrayLists because this extra
        // requires that type.
        intent.putStringArrayListExtra(EXTRA_GRANTED, new ArrayList<>(granted));
        intent.putStringArrayListExtra(EXTRA_DENIED, new ArrayList<>(denied));
        intent.putExtra(EXTRA_ALL_GRANTED, allGranted);
        context.sendBroadcast(intent);
    }

    /**
     * Starts listening for results; call from the screen's onCreate.
     */
    public void init() {
        resultReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Read once and cleared before the call. A duplicate broadcast is therefore
                // dropped, and a callback that starts a new request keeps that new callback. A
                // missing all_granted flag reads as false.
                Callback pending = callback;
                if (pending == null) {
                    logger.info("Permission result with no request waiting");
                    return;
                }
                callback = null;
                pending.onPermissionResult(intent.getStringArrayListExtra(EXTRA_GRANTED),
                        intent.getStringArrayListExtra(EXTRA_DENIED),
                        intent.getBooleanExtra(EXTRA_ALL_GRANTED, false));
            }
        };
        // RECEIVER_NOT_EXPORTED means this receiver gets only broadcasts sent from this app.
        activity.registerReceiver(resultReceiver, new IntentFilter(ACTION_PERMISSION_RESULT), Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Stops listening; call from the screen's onDestroy.
     */
    public void destroy() {
        // The null check lets destroy run without init having run, or more than once.
        if (resultReceiver != null) {
            activity.unregisterReceiver(resultReceiver);
            resultReceiver = null;
        }
        callback = null;
    }

    /**
     * All permissions must be granted: one missing permission returns false, and an empty array
     * returns true.
     */
    public boolean hasPermissions(String[] permissions) {
        for (String permission : permissions) {
            if (!DeviceUtils.hasPermission(activity, permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Opens the request page; the callback gets its result once.
     */
    public void requestPermissions(String[] permissions, Callback callback, boolean showSuggestDialog, boolean transparentMode) {
        this.callback = callback;
        // The page's result comes back later through the broadcast, not as a return value.
        RuntimePermissionRequestActivity.start(activity, permissions, title, 0, showSuggestDialog, transparentMode);
    }
}
