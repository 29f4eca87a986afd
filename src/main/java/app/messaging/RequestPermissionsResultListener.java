/*
 * Single-method interface that receives permission-request results and returns a boolean to its
 * caller.
 */
package app.messaging;

public interface RequestPermissionsResultListener {
    /**
     * Mirrors the permission-result arguments and adds a boolean result for the dispatcher.
     */
    boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
