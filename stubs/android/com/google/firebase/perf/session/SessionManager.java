package com.google.firebase.perf.session;

/**
 * Stand-in for Firebase Performance's SessionManager: the process-wide instance.
 */
public class SessionManager {
    private static final SessionManager INSTANCE = new SessionManager();

    public static SessionManager getInstance() {
        return INSTANCE;
    }
}
