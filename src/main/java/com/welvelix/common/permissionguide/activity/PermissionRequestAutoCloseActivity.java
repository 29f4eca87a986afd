/*
 * Sends the user to the system settings page for one permission and watches for it to be granted.
 * start() passes a permission key as an extra. onCreate maps that key to a PermissionCheck and
 * throws if the key is unknown. The first onResume calls request(), which opens the settings page,
 * and then starts polling isGranted() every 100 ms on a main-thread handler. Once the permission
 * is granted, the poll calls start() and stops rescheduling. Any later onResume finishes the
 * activity, as do a tap on the root view and a failed request; onDestroy drops any pending poll.
 */
package com.welvelix.common.permissionguide.activity;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;

import androidx.core.util.Supplier;

import com.welvelix.common.permissionguide.R;
import com.welvelix.common.ui.activity.ThemedBaseActivity;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import mvp.LifecycleObject;
import app.tracker.EasyTracker;

/**
 * Opens the system settings page for the requested permission and polls until it is granted,
 * then starts itself again.
 */
public class PermissionRequestAutoCloseActivity extends ThemedBaseActivity<LifecycleObject> implements Runnable {
    /**
     * The permission argument must be a key of permissionFactories on the running device, or the
     * started activity throws in onCreate.
     */
    public static void start(Activity activity, String permission) {
        Intent starter = new Intent(activity, PermissionRequestAutoCloseActivity.class);
        starter.putExtra(INTENT_KEY, permission);
        activity.startActivity(starter);
    }

    private static final String INTENT_KEY = "aola:permission";

    /**
     * Polls are posted to the main looper, so run() and the lifecycle callbacks never run at the
     * same time. onDestroy clears them through this same handler.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private PermissionRequestAutoCloseActivity.PermissionCheck currentPermission;
    private String permissionName;

    /**
     * "usage_stats" and "float_window" are always present. "manage_all_file" is added only on API
     * 30 (R) and up, and "enable_notification" only on API 24 (N) and up. For example, on an API
     * 28 device "manage_all_file" finds no factory and onCreate throws.
     */
    private final Map<String, Supplier<PermissionRequestAutoCloseActivity.PermissionCheck>> permissionFactories;

    /**
     * Only suppliers are stored here, so the checks are built later in onCreate.
     * UsageStatsPermission and OverlayPermission call getSystemService in their field
     * initializers, and an activity cannot provide system services while it is still being
     * constructed.
     */
    public PermissionRequestAutoCloseActivity() {
        HashMap<String, Supplier<PermissionRequestAutoCloseActivity.PermissionCheck>> tmpMap = new HashMap<>();
        tmpMap.put("usage_stats", () -> createUsageStatsPermission());
        tmpMap.put("float_window", () -> createOverlayPermission());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            tmpMap.put("manage_all_file", () -> createAllFilesPermission());
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tmpMap.put("enable_notification", () -> createNotificationPermission());
        }

        // The map is wrapped read-only, so the set of supported keys is fixed once the activity is
        // constructed.
        permissionFactories = Collections.unmodifiableMap(tmpMap);
    }

    private PermissionCheck createUsageStatsPermission() {
        return new UsageStatsPermission();
    }

    private PermissionCheck createOverlayPermission() {
        return new OverlayPermission();
    }

    private PermissionCheck createAllFilesPermission() {
        return new AllFilesPermission();
    }

    private PermissionCheck createNotificationPermission() {
        return new NotificationPermission();
    }

    /**
     * requested means request() has already sent the user to settings, not that the permission
     * is held; isGranted() reports the real state.
     */
    abstract static class PermissionCheck {
        /**
         * The flag starts false and is set by the base request(); each override calls
         * super.request() first. The flag therefore stays true even if opening the settings page
         * then throws.
         */
        boolean requested = false;

        abstract boolean isGranted();

        void request() throws Exception {
            requested = true;
        }
    }

    final class UsageStatsPermission extends PermissionCheck {

        final AppOpsManager appOps =
                (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);

        @Override
        boolean isGranted() {
            int mode;
            // From API 29 (Q) the unsafeCheckOp variant is used, and checkOp is used below that.
            // Only MODE_ALLOWED counts as granted, so MODE_IGNORED or MODE_DEFAULT both read as
            // not granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                mode = appOps.unsafeCheckOp(AppOpsManager.OPSTR_GET_USAGE_STATS,
                        Process.myUid(), getPackageName());
            } else {
                mode = appOps.checkOp(AppOpsManager.OPSTR_GET_USAGE_STATS,
                        Process.myUid(), getPackageName());
            }
            return mode == AppOpsManager.MODE_ALLOWED;
        }

        @Override
        void request() throws Exception {
            super.request();
            // The package-specific usage access page is tried first. If starting it throws, the
            // page is reopened without package data.
            try {
                Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
            } catch (Exception ignored) {
                // Fall back to the settings page without package data
                Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                startActivity(intent);
            }

            // The guide activity is started after the settings page so that it opens above it. The
            // number 4 is passed through unchanged.
            CommonGuideDialogActivity.startWithSayWhatIndex(PermissionRequestAutoCloseActivity.this, 4);
        }
    }


    final class OverlayPermission extends PermissionCheck {

        final AppOpsManager appOps =
                (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);

        @Override
        boolean isGranted() {
            int mode;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // The NoThrow variants return an error mode instead of throwing, and that mode
                // fails the MODE_ALLOWED comparison.
                mode = appOps.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW,
                        Process.myUid(), getPackageName());
            } else {
                mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW,
                        Process.myUid(), getPackageName());
            }
            return mode == AppOpsManager.MODE_ALLOWED;
        }

        @Override
        void request() throws Exception {
            super.request();
            Uri uri = Uri.parse("package:" + getPackageName());
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, uri);
            startActivity(intent);

            CommonGuideDialogActivity.startWithSayWhatIndex(PermissionRequestAutoCloseActivity.this, 4);
        }
    }


    final class AllFilesPermission extends PermissionCheck {

        @Override
        boolean isGranted() {
            // This check is registered only on API 30 and up, which is where
            // Environment.isExternalStorageManager exists.
            return Environment.isExternalStorageManager();
        }

        @Override
        void request() throws Exception {
            super.request();
            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);

            CommonGuideDialogActivity.startWithSayWhatIndex(PermissionRequestAutoCloseActivity.this, 4);
        }
    }


    final class NotificationPermission extends PermissionCheck {
        @Override
        boolean isGranted() {
            NotificationManager systemService =
                    (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // The result reflects whether the user has allowed notifications for this app at all.
            return systemService.areNotificationsEnabled();

        }

        // 跳转通知设置界面
        @Override
        void request() throws Exception {
            super.request();
            // On API 26 (O) and up the app's notification settings page is opened, with the
            // package passed as an extra. If that launch throws, the app details page is opened
            // instead. Below O the app details page is opened directly. Unlike the other checks,
            // this request starts no guide activity.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                //8.0及以上
                try {
                    Intent intent = new Intent();
                    intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                    intent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
                    startActivity(intent);
                } catch (Exception e) {
                    Intent intent = new Intent();
                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivity(intent);
                }
            } else {
                //8.0以下
                Intent intent = new Intent();
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivity(intent);
            }
        }

    }


    /**
     * A tap anywhere on the root view closes the activity without waiting for the grant.
     */
    private void onRootClick(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_listen);
        findViewById(R.id.root).setOnClickListener(v -> onRootClick(v));
        // A missing extra gives null. HashMap.get(null) then returns null because no null key is
        // stored, so that case also reaches the exception below.
        permissionName = getIntent().getStringExtra(INTENT_KEY);

        Supplier<PermissionCheck> factory = permissionFactories.get(permissionName);
        if (factory == null) {
            // For example, the key "camera" produces the message "permission[camera] is not
            // support" and crashes the launch.
            throw new RuntimeException(String.format("permission[%s] is not support", permissionName));
        }

        currentPermission = factory.get();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing every pending poll stops run() from firing after destruction, where it would
        // otherwise launch the activity again.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();

        PermissionCheck permission = currentPermission;
        // On the first resume requested is false, so the settings page is opened and polling
        // begins. On any later resume, such as the user coming back from settings, the activity
        // simply closes.
        if (permission.requested) {
            finish();
        } else {
            try {
                permission.request();
                // The first check runs 100 ms after the settings page is requested.
                handler.postDelayed(this, 100);
            } catch (Exception e) {
                // A failed launch is reported as a tracker event carrying the permission key, and
                // the activity then closes. By this point requested is already true.
                EasyTracker.getInstance().sendEvent(
                        "jump_to_permission_auto_close_failed",
                        new EasyTracker.EventParams()
                                .putString("permission", permissionName)
                                .toMap());
                finish();
            }
        }
    }

    @Override
    public void run() {
        // When the permission is granted, the activity is launched again and polling stops, since
        // nothing is reposted. Otherwise the check repeats 100 ms later. For example, a grant at
        // 1.05 s is seen by roughly the eleventh check, at about 1.1 s.
        if (currentPermission.isGranted()) {
            start(this, permissionName);
        } else {
            handler.postDelayed(this, 100);
        }
    }
}
