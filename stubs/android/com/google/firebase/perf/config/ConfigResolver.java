package com.google.firebase.perf.config;

/**
 * Stand-in for Firebase Performance's ConfigResolver: the process-wide instance.
 */
public class ConfigResolver {
    private static final ConfigResolver INSTANCE = new ConfigResolver();

    public static ConfigResolver getInstance() {
        return INSTANCE;
    }
}
