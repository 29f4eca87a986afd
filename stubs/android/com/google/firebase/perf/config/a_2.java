package com.google.firebase.perf.config;

/**
 * Stand-in for Firebase Performance's ConfigResolver (R8 name a_2): the process-wide instance.
 */
public class a_2 {
    private static final a_2 INSTANCE = new a_2();

    /**
     * getInstance.
     */
    public static a_2 g() {
        return INSTANCE;
    }
}
