/*
 * Base class for device-specific permission helpers; it supplies the overlay window type, which is
 * TYPE_APPLICATION_OVERLAY on Android 8.0 (API 26) and later and TYPE_SYSTEM_ERROR before that.
 */
package permission.guide;

import app.core.TagLogger;

import android.os.Build;
import android.view.WindowManager;

/**
 * ### PermissionHelper
 * 权限帮助类
 */
public abstract class PermissionHelper {

    private static final TagLogger logger = TagLogger.forTag("PermissionUtil");

    protected int getOverlayType() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            return WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }
    }

}
