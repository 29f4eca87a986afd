package com.google.firebase.remoteconfig;

/**
 * Stand-in for Firebase Remote Config's FirebaseRemoteConfigValue: only its source, read as a().
 */
public class FirebaseRemoteConfigValue {
    public static final int SOURCE_STATIC = 0;
    public static final int SOURCE_DEFAULT = 1;
    public static final int SOURCE_REMOTE = 2;

    private final int source;

    FirebaseRemoteConfigValue(int source) {
        this.source = source;
    }

    /**
     * getSource.
     */
    public int a() {
        return source;
    }
}
