/*
 * Static Java access to Kotlin's set builders: every method hands its varargs array, or nothing,
 * to kotlin.collections.SetsKt and returns the set it builds under a raw type.
 */
package ij;

import java.util.HashSet;
import java.util.Set;

/**
 * Forwards to Kotlin's SetsKt. hashSetOf declares a HashSet return, while the others declare the Set interface.
 */
public final class SetsKt {


    public static Set emptySet() {
        return kotlin.collections.SetsKt.emptySet();
    }

    public static HashSet hashSetOf(Object... elements) {
        return kotlin.collections.SetsKt.hashSetOf(elements);
    }

    public static Set linkedSetOf(Object... elements) {
        return kotlin.collections.SetsKt.linkedSetOf(elements);
    }


    public static Set setOf(Object... elements) {
        return kotlin.collections.SetsKt.setOf(elements);
    }
}
