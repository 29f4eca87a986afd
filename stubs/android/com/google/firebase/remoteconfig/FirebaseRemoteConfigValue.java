/*
 * This is a class here, where Firebase's is an interface.
 */
package com.google.firebase.remoteconfig;

/**
 * Stand-in for Firebase Remote Config's FirebaseRemoteConfigValue: only its source, one of
 * FirebaseRemoteConfig's VALUE_SOURCE_ values.
 */
public class FirebaseRemoteConfigValue {
    private final int source;

    FirebaseRemoteConfigValue(int source) {
        this.source = source;
    }

    public int getSource() {
        return source;
    }
}
