/*
 * Settings passed to PushManager.init: pro status, custom JSON, a token source and an update
 * interval.
 */
package push;

import org.json.JSONObject;

public interface PushConfig {

    boolean isPro();

    JSONObject getCustomConfig();

    TokenProvider getTokenProvider();

    long getUpdateInterval();

    interface TokenProvider {
        String getToken();
    }
}
