package com.google.firebase.remoteconfig.internal;

/**
 * Stand-in for Firebase Remote Config's ConfigCacheClient: holds one container.
 */
public class ConfigCacheClient {
    private volatile ConfigContainer container;

    public void put(ConfigContainer container) {
        // Kept in memory only, where Firebase also persists it.
        this.container = container;
    }

    /**
     * The container, or null when none was put.
     */
    public ConfigContainer getBlocking() {
        return container;
    }
}
