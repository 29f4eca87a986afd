package com.google.firebase.remoteconfig.internal;

import org.json.JSONObject;

/**
 * Stand-in for Firebase Remote Config's ConfigContainer: config values by key.
 */
public class ConfigContainer {
    private final JSONObject configs;

    /**
     * Firebase builds containers through newBuilder() instead.
     */
    public ConfigContainer(JSONObject configs) {
        this.configs = configs;
    }

    public JSONObject getConfigs() {
        return configs;
    }
}
