/*
 * Holds the app-wide permission guide state: one shared manager instance carrying the
 * GuideProvider set by init, and a static PermissionHelper picked for the running device. init
 * must run before getProvider, which otherwise throws IllegalStateException. The helper is instead
 * created on first request and reused after that.
 */
package permission.guide;

import helper.DefaultPermissionHelper;
import helper.DevicePermissionHelper;
import helper.ManufacturerPermissionHelper;
import helper.OemPermissionHelper;
import helper.RomPermissionHelper;
import helper.SystemPermissionHelper;
import helper.VendorPermissionHelper;

/**
 * ### PermissionGuideManager
 * 权限引导类
 */
public class PermissionGuideManager {
    private static PermissionGuideManager instance;
    private GuideProvider provider;
    /**
     * Static and independent of the manager instance, so getHelper works without calling
     * getInstance.
     */
    private static PermissionHelper helper;

    private PermissionGuideManager() {
    }

    public static PermissionGuideManager getInstance() {
        // The outer check skips locking once the instance exists; the inner check stops two
        // threads that both saw null from each creating a manager.
        if (instance == null) {
            synchronized (PermissionGuideManager.class) {
                if (instance == null) {
                    instance = new PermissionGuideManager();
                }
            }
        }
        return instance;
    }

    public static PermissionHelper getHelper() {
        // Created on the first call and cached, so the device checks in createHelper run only
        // while the field is still null.
        return helper != null ? helper : (helper = createHelper());
    }

    // The first helper whose device check passes is used; the default one otherwise
    private static PermissionHelper createHelper() {
        if (OemPermissionHelper.isSupported()) {
            return new OemPermissionHelper();
        }
        if (RomPermissionHelper.isSupported()) {
            return new RomPermissionHelper();
        }
        if (VendorPermissionHelper.isSupported()) {
            return new VendorPermissionHelper();
        }
        if (DevicePermissionHelper.isSupported()) {
            return new DevicePermissionHelper();
        }
        if (ManufacturerPermissionHelper.isSupported()) {
            return new ManufacturerPermissionHelper();
        }
        if (SystemPermissionHelper.isSupported()) {
            return new SystemPermissionHelper();
        }
        return new DefaultPermissionHelper();
    }

    /**
     * Sets the app's branding (colour, icons, name) that every guide reads; called at app start.
     */
    public void init(GuideProvider provider) {
        this.provider = provider;
    }

    public GuideProvider getProvider() {
        if (provider == null) {
            throw new IllegalStateException("Call init first!");
        }
        return provider;
    }
}
