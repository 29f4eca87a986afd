/*
 * Two-outcome callback: onSuccess receives the user data object, onFailure an integer code.
 */
package app.track;

import org.json.JSONObject;

/**
 * Result of the install attribution request. Failure codes: 1001 network, 1002 poll limit, or the
 * server's status.
 */
public interface AttributionCallback {

    void onSuccess(JSONObject userData);

    void onFailure(int errorCode);
}
