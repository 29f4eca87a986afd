package com.google.firebase.remoteconfig.internal;

import org.json.JSONObject;

/**
 * Stand-in for Firebase Remote Config's ConfigContainer (R8 name g_2): config values by key.
 */
public class g_2 {
    private final JSONObject configs;

    public g_2(JSONObject configs) {
        this.configs = configs;
    }

    /**
     * getConfigs.
     */
    public JSONObject g() {
        return configs;
    }
}
