/*
 * Asks for a set of runtime permissions and reports the outcome through PermissionGroupUtils
 * before finishing. onCreate ends at once with success when every permission is already held.
 * Otherwise it lays out the screen, optionally in transparent mode, and either shows a
 * non-cancelable suggestion dialog or requests the permissions directly. A request goes to the
 * system permission dialog. When any permission's group is marked don't-ask-again or has no group,
 * it goes instead to the app's settings page, followed by the guide screen. Both paths end in
 * finishWithResult, which also clears the don't-ask-again marks after a grant.
 */
package com.welvelix.common.runtimepermissionguide.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.core.TagLogger;

import com.welvelix.common.permissionguide.R;
import com.welvelix.common.ui.activity.ThemedBaseActivity;
import com.welvelix.common.ui.view.TitleBar;

import dialog.ThinkDialogFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import permission.PermissionGroupUtils;
import permission.PermissionHelper;
import model.PermissionGroup;

/**
 * 运行时动态授权的请求页面
 */
public class RuntimePermissionRequestActivity extends ThemedBaseActivity {
    private static final TagLogger logger = TagLogger.forClass(RuntimePermissionRequestActivity.class);

    /**
     * Extra key for the permission name array that start writes and onCreate reads.
     */
    private static final String KEY_PERMISSION_GROUPS = "key_permission_groups";
    /**
     * Extra key for the title string resource id; onCreate reads 0 when it is absent.
     */
    private static final String KEY_FROM_ACTIVITY = "key_from_activity";
    private static final String ARG_SHOW_SUGGEST_DIALOG = "show_suggestion_dialog";
    private static final String ARG_KEY_TRANSPARENT_MODE = "transparent_mode";

    /**
     * Used both for the system permission request and for the settings launch, so
     * onRequestPermissionsResult and onActivityResult both match on it.
     */
    private static final int PERMISSION_REQUEST_CODE = 11145;

    private String[] permissions;

    private int titleResId;

    /**
     * Created in onCreate before any path that can finish with a result, since finishWithResult
     * passes both lists on to the notification.
     */
    private List<String> grantedPermissions;
    private List<String> deniedPermissions;

    /**
     * title is a string resource id used for the title bar and the suggestion dialog; a
     * backgroundColor of 0 leaves the layout's own background.
     */
    public static void start(Context context, String[] permissions, int title, @ColorInt int backgroundColor, boolean showSuggestDialog, boolean transparentMode) {
        Intent intent = new Intent(context, RuntimePermissionRequestActivity.class);
        intent.putExtra(KEY_FROM_ACTIVITY, title);
        intent.putExtra(KEY_PERMISSION_GROUPS, permissions);
        intent.putExtra("background_color", backgroundColor);
        intent.putExtra(ARG_SHOW_SUGGEST_DIALOG, showSuggestDialog);
        intent.putExtra(ARG_KEY_TRANSPARENT_MODE, transparentMode);
        if (context instanceof Activity) {
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(0, 0);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Transparent mode hides the title bar and clears the content background, which replaces any
     * background color set just before in onCreate.
     */
    private void applyTransparentMode(boolean transparentMode) {
        if (!transparentMode) {
            setupTitleBar();
        } else {
            findViewById(R.id.title_bar).setVisibility(View.GONE);
            findViewById(R.id.content).setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
        }
    }

    /**
     * A permission with no known group is treated like one marked don't-ask-again, so it sends the
     * request to settings.
     */
    private boolean needsAppSettings(PermissionGroup permissionGroup) {
        if (permissionGroup == null) {
            return true;
        }
        return PermissionHelper.isDontAskAgain(this, permissionGroup);
    }

    /**
     * Notifies first. Then, only on a grant, clears the don't-ask-again mark for each requested
     * permission's group, so that requestMustedPermission will use the system dialog for them
     * again.
     */
    private void finishWithResult(boolean granted) {
        PermissionGroupUtils.notifyPermissionResult(this, grantedPermissions, deniedPermissions, granted);
        if (granted) {
            for (String permission : permissions) {
                PermissionGroup permissionGroup = PermissionGroupUtils.getPermissionGroup(permission);
                PermissionHelper.setDontAskAgain(this, permissionGroup, false);
            }
        }
        finish();
    }

    /**
     * A single permission that needs settings is enough to send the whole set there instead of to
     * the system dialog.
     */
    private void requestMustedPermission() {
        boolean permissionsDenied = false;
        for (String permission : permissions) {
            if (needsAppSettings(PermissionGroupUtils.getPermissionGroup(permission))) {
                permissionsDenied = true;
                break;
            }
        }
        if (permissionsDenied) {
            openAppSettings(this);
        } else {
            ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
        }
    }

    private void setDontAskAgain(PermissionGroup permissionGroup) {
        if (permissionGroup != null) {
            PermissionHelper.setDontAskAgain(this, permissionGroup, true);
        }
    }

    private void setupTitleBar() {
        TitleBar titleBar = findViewById(R.id.title_bar);

        List<TitleBar.ButtonItem> buttonItems = new ArrayList<>();

        TitleBar.TitleMode titleMode = TitleBar.TitleMode.View;
        titleBar.getConfigure()
                .setTitleRes(titleMode, titleResId)
                .setBackButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                })
                .setButtonItems(buttonItems)
                .setElevation(0.0F).build();

    }

    /**
     * Opens the app's details page for a result, so returning from it lands in onActivityResult
     * with the shared request code. Half a second later it starts the guide screen with the groups
     * of all requested permissions.
     */
    private void openAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        startActivityForResult(intent, PERMISSION_REQUEST_CODE);
        final List<PermissionGroup> permissionGroups = new ArrayList<>();
        for (String permission : permissions) {
            permissionGroups.add(PermissionGroupUtils.getPermissionGroup(permission));
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                RuntimePermissionGuideActivity.start(RuntimePermissionRequestActivity.this, permissionGroups);
            }
        }, 500);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is ignored. The grant state is read again for every permission, and a
        // single missing grant makes the outcome false.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            boolean allGranted = true;
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }
            finishWithResult(allGranted);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        permissions = intent.getStringArrayExtra(KEY_PERMISSION_GROUPS);
        titleResId = intent.getIntExtra(KEY_FROM_ACTIVITY, 0);
        if (permissions == null) {
            finish();
            return;
        }

        grantedPermissions = new ArrayList<>();
        deniedPermissions = new ArrayList<>();
        // One permission not yet held is enough to show the screen. When all are held, every one
        // is recorded as granted and the activity finishes before any layout is set.
        boolean isAllGranted = true;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                isAllGranted = false;
                break;
            }
        }
        if (isAllGranted) {
            grantedPermissions.addAll(Arrays.asList(permissions));
            finishWithResult(true);
            return;
        }

        boolean transparentMode = intent.getBooleanExtra(ARG_KEY_TRANSPARENT_MODE, false);
        // The light theme has to be applied before setContentView to take effect; transparent mode
        // keeps the current theme.
        if (!transparentMode) {
            setTheme(R.style.RuntimePermissionGuideTheme_Light);
        }
        setContentView(R.layout.activity_runtime_permission);

        // 0 means no color was given, so fully transparent black passed as a color is ignored as
        // well.
        int backgroundColor = intent.getIntExtra("background_color", 0);
        if (backgroundColor != 0) {
            findViewById(R.id.content).setBackgroundColor(backgroundColor);
        }

        applyTransparentMode(transparentMode);

        // Without this extra, the suggestion dialog is shown.
        if (getIntent().getBooleanExtra(ARG_SHOW_SUGGEST_DIALOG, true)) {
            //show dialog
            SuggestGrantDialogFragment dialog = SuggestGrantDialogFragment.newInstance(titleResId);
            dialog.setCancelable(false);
            dialog.showInActivity(this, "SuggestGrantRuntimePermissionDialogFragment");
        } else {
            //request permission directly
            requestMustedPermission();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        logger.info("==> onRequestPermissionsResult");
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // The permissions parameter shadows the field and holds the names the system answered
            // for. grantResults runs parallel to it, so each answer is sorted into the granted or
            // denied list by index.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    grantedPermissions.add(permissions[i]);
                } else {
                    deniedPermissions.add(permissions[i]);
                }
            }

            // An interrupted request delivers empty arrays and counts as not granted.
            if (grantResults.length == 0 || (deniedPermissions != null && !deniedPermissions.isEmpty())) {
                for (String permission : deniedPermissions) {
                    // When the system no longer offers a rationale after a denial, the code takes
                    // it as don't ask again and marks the group, so the next request opens
                    // settings.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        logger.info("Perms denied");
                    } else {
                        logger.info("Choose Don't Ask Again");
                        PermissionGroup permissionGroup = PermissionGroupUtils.getPermissionGroup(permission);
                        setDontAskAgain(permissionGroup);
                    }
                }
                // A single denied permission, or none answered, reports the whole request as not
                // granted.
                finishWithResult(false);
            } else {
                logger.info("All perms granted");
                finishWithResult(true);
            }
        }
    }

    /**
     * Explains why the permission is needed, with the title string put into the message. The host
     * makes it non-cancelable, so the user must choose one of the two buttons.
     */
    public static class SuggestGrantDialogFragment extends ThinkDialogFragment<RuntimePermissionRequestActivity> {

        public static SuggestGrantDialogFragment newInstance(int title) {
            SuggestGrantDialogFragment dialogFragment = new SuggestGrantDialogFragment();
            Bundle args = new Bundle();
            args.putInt("arg_key_title", title);
            dialogFragment.setArguments(args);
            return dialogFragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int title = getArguments().getInt("arg_key_title");
            AlertBuilder builder = new AlertBuilder(getActivity());
            builder.setTitleRes(R.string.grant_permission);
            builder.setMessage(getString(R.string.rationale_runtime_permission, getString(title)));
            builder.setPositiveButton(R.string.grant, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    final RuntimePermissionRequestActivity parentActivity = getHostActivity();
                    // The isFinishing check keeps a late click from starting a request on an
                    // activity that is already closing.
                    if (!parentActivity.isFinishing()) {
                        parentActivity.requestMustedPermission();
                    }
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    final RuntimePermissionRequestActivity parentActivity = getHostActivity();
                    if (!parentActivity.isFinishing()) {
                        // Cancelling dismisses the dialog by its tag and reports the request as
                        // not granted.
                        parentActivity.dismissDialogFragment("SuggestGrantRuntimePermissionDialogFragment");
                        parentActivity.finishWithResult(false);
                    }
                }
            });
            return builder.create();
        }
    }
}
