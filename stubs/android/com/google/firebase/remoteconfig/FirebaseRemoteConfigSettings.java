package com.google.firebase.remoteconfig;

/**
 * Stand-in for Firebase Remote Config's FirebaseRemoteConfigSettings and its Builder.
 */
public class FirebaseRemoteConfigSettings {
    public final long fetchTimeoutSeconds;

    private FirebaseRemoteConfigSettings(Builder builder) {
        this.fetchTimeoutSeconds = builder.fetchTimeoutSeconds;
    }

    public static class Builder {
        private long fetchTimeoutSeconds = 60;

        /**
         * Not enforced: every fetch asks the server.
         */
        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            // Ignores seconds, where Firebase's Builder stores it as the minimum fetch interval.
            return this;
        }

        public Builder setFetchTimeoutInSeconds(long seconds) {
            this.fetchTimeoutSeconds = seconds;
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(this);
        }
    }
}
