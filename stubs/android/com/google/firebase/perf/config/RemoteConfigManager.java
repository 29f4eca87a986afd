package com.google.firebase.perf.config;

/**
 * Stand-in for Firebase Performance's RemoteConfigManager: the process-wide instance.
 */
public class RemoteConfigManager {
    private static final RemoteConfigManager INSTANCE = new RemoteConfigManager();

    public static RemoteConfigManager getInstance() {
        return INSTANCE;
    }
}
