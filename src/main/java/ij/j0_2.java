package ij;

import java.util.HashSet;
import java.util.Set;

import kotlin.collections.SetsKt;

/**
 * Forwards to Kotlin's SetsKt. c declares a HashSet return, while the others declare the Set interface.
 */
public final class j0_2 {


    public static Set b() {
        return SetsKt.emptySet();
    }

    public static HashSet c(Object... elements) {
        return SetsKt.hashSetOf(elements);
    }

    public static Set d(Object... elements) {
        return SetsKt.linkedSetOf(elements);
    }


    public static Set f(Object... elements) {
        return SetsKt.setOf(elements);
    }
}
