package com.google.firebase.remoteconfig.internal;

/**
 * Stand-in for Firebase Remote Config's ConfigCacheClient (R8 name f_2): holds one container.
 */
public class f_2 {
    private volatile g_2 container;

    public void put(g_2 container) {
        this.container = container;
    }

    /**
     * getBlocking: the container, or null when none was put.
     */
    public g_2 f() {
        return container;
    }
}
