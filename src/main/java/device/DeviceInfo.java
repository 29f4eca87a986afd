/*
 * Answers a device question for notification code with a fixed value.
 */
package device;

/**
 * Device traits that change how a notification is built.
 */
public class DeviceInfo {

    /**
     * Whether the expanded view must also be given as the heads-up view. No device is known to
     * need it: the system's heads-up reuses the content view.
     */
    public static boolean needsHeadsUpView() {
        // This is a constant, so every caller takes the branch without a separate heads-up view.
        return false;
    }
}
