package ke;

/**
 * Stand-in for Firebase Remote Config's FirebaseRemoteConfigSettings (R8 name ke.r_2) and its
 * Builder (b_2).
 */
public class r_2 {
    public final long fetchTimeoutSeconds;

    private r_2(b_2 builder) {
        this.fetchTimeoutSeconds = builder.fetchTimeoutSeconds;
    }

    public static class b_2 {
        private long fetchTimeoutSeconds = 60;

        /**
         * setMinimumFetchIntervalInSeconds: not enforced, every fetch asks the server.
         */
        public b_2 e(long seconds) {
            return this;
        }

        /**
         * setFetchTimeoutInSeconds.
         */
        public b_2 d(long seconds) {
            this.fetchTimeoutSeconds = seconds;
            return this;
        }

        /**
         * build.
         */
        public r_2 c() {
            return new r_2(this);
        }
    }
}
