/*
 * Lets Java code call Kotlin collection extensions and builders as plain static methods. The join
 * helpers resolve Kotlin's default-argument mask themselves and then call the full-parameter
 * Kotlin function.
 */
package ij;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * Static facade forwarding to Kotlin's CollectionsKt with arguments unchanged. Raw types
 * mean the compiler catches no element-type mismatches.
 */
public final class CollectionsKt {
    /**
     * Several CharSequence parameters sit side by side, so a swapped pair still compiles. The
     * order must match Kotlin's joinToString exactly. Kotlin's defaults replace the parameters
     * whose bit is set in mask (bit 0 separator ", ", then prefix "", postfix "", limit -1, truncated
     * "...", transform null).
     */
    public static String joinToString(Iterable iterable, CharSequence separator, CharSequence prefix, CharSequence postfix,
            int limit, CharSequence truncated, kotlin.jvm.functions.Function1 transform, int mask, final Object marker) {
        // For example, mask 1 with a null separator joins [a, b] as "a, b", while mask 0 uses
        // every argument as passed.
        if ((mask & 1) != 0) separator = ", ";
        if ((mask & 2) != 0) prefix = "";
        if ((mask & 4) != 0) postfix = "";
        if ((mask & 8) != 0) limit = -1;
        if ((mask & 16) != 0) truncated = "...";
        if ((mask & 32) != 0) transform = null;
        return kotlin.collections.CollectionsKt.joinToString(iterable, separator, prefix, postfix, limit, truncated, transform);
    }


    public static Object last(List list) {
        // Throws NoSuchElementException on an empty list.
        return kotlin.collections.CollectionsKt.last(list);
    }

    public static Comparable maxOrThrow(Iterable iterable) {
        // The cast is unchecked: elements that are not mutually Comparable fail only during
        // comparison, and an empty iterable throws NoSuchElementException.
        return kotlin.collections.CollectionsKt.maxOrThrow((Iterable<Comparable>) iterable);
    }


    public static List plus(Collection collection, Iterable elements) {
        // All three plus overloads return a new list and leave collection unchanged. Which one
        // runs depends on the static type of the second argument, so an array typed as Object is
        // added as one element.
        return kotlin.collections.CollectionsKt.plus(collection, elements);
    }

    public static List plus(Collection collection, Object element) {
        return kotlin.collections.CollectionsKt.plus(collection, element);
    }

    public static List plus(Collection collection, Object[] elements) {
        return kotlin.collections.CollectionsKt.plus(collection, elements);
    }

    public static Object single(Iterable iterable) {
        // Throws for an empty iterable and for one with more than one element.
        return kotlin.collections.CollectionsKt.single(iterable);
    }

    public static List slice(List list, kotlin.ranges.IntRange order) {
        // For example, slice(list, 1..2) gives the items at indexes 1 and 2, since the range is
        // inclusive.
        return kotlin.collections.CollectionsKt.slice(list, order);
    }


    public static List sortedWith(Iterable iterable, Comparator comparator) {
        // Returns a new sorted list, unlike sortWith, which reorders the list it is given.
        return kotlin.collections.CollectionsKt.sortedWith(iterable, comparator);
    }

    public static List toList(Iterable iterable) {
        return kotlin.collections.CollectionsKt.toList(iterable);
    }


    public static List toMutableList(Collection collection) {
        // Always a new mutable copy, even when collection is already mutable.
        return kotlin.collections.CollectionsKt.toMutableList(collection);
    }

    public static Set toSet(Iterable iterable) {
        // Duplicates are dropped.
        return kotlin.collections.CollectionsKt.toSet(iterable);
    }


    public static List zip(Iterable iterable, Iterable elements) {
        // Pairing stops at the shorter input, e.g. [1, 2, 3] zipped with [a, b] gives (1, a) and
        // (2, b).
        return kotlin.collections.CollectionsKt.zip(iterable, elements);
    }

    /**
     * The single-element listOf.
     */
    public static List listOf(Object element) {
        // The resulting list cannot be changed.
        return kotlin.collections.CollectionsKt.listOf(element);
    }

    public static ArrayList arrayListOf(Object... elements) {
        return kotlin.collections.CollectionsKt.arrayListOf(elements);
    }

    public static List emptyList() {
        return kotlin.collections.CollectionsKt.emptyList();
    }

    public static int getLastIndex(List list) {
        // An empty list gives -1.
        return kotlin.collections.CollectionsKt.getLastIndex(list);
    }

    public static List listOf(Object... elements) {
        return kotlin.collections.CollectionsKt.listOf(elements);
    }

    public static List mutableListOf(Object... elements) {
        return kotlin.collections.CollectionsKt.mutableListOf(elements);
    }


    public static void throwIndexOverflow() {
        // Always throws ArithmeticException and never returns normally.
        kotlin.collections.CollectionsKt.throwIndexOverflow();
    }

    public static int collectionSizeOrDefault(Iterable iterable, int value) {
        // Gives the size for a Collection and value for any other Iterable, e.g. 10 when value is
        // 10, without iterating.
        return kotlin.collections.CollectionsKt.collectionSizeOrDefault(iterable, value);
    }

    public static void sortWith(List list, Comparator comparator) {
        // Sorts in place, so the list must be mutable.
        kotlin.collections.CollectionsKt.sortWith(list, comparator);
    }


    public static boolean addAll(Collection collection, Iterable elements) {
        // Returns true only if collection changed.
        return kotlin.collections.CollectionsKt.addAll(collection, elements);
    }

    public static boolean addAll(Collection collection, Object[] elements) {
        return kotlin.collections.CollectionsKt.addAll(collection, elements);
    }

    public static boolean contains(Iterable iterable, Object element) {
        return kotlin.collections.CollectionsKt.contains(iterable, element);
    }

    public static List distinct(Iterable iterable) {
        // Keeps the first occurrence of each element, in order.
        return kotlin.collections.CollectionsKt.distinct(iterable);
    }

    public static List drop(Iterable iterable, int n) {
        // A negative n throws IllegalArgumentException; an n past the end gives an empty list.
        return kotlin.collections.CollectionsKt.drop(iterable, n);
    }

    public static List filterNotNull(Iterable iterable) {
        return kotlin.collections.CollectionsKt.filterNotNull(iterable);
    }

    public static Object first(List list) {
        return kotlin.collections.CollectionsKt.first(list);
    }

    public static Object firstOrNull(List list) {
        // Null both for an empty list and when the first element is itself null.
        return kotlin.collections.CollectionsKt.firstOrNull(list);
    }

    /**
     * The same positional rule as joinToString applies here, with the mask bits one higher (bit 0
     * is the buffer). The caller's buffer is passed through and returned by Kotlin's joinTo.
     */
    public static Appendable joinTo(Iterable iterable, Appendable buffer, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit, CharSequence truncated, kotlin.jvm.functions.Function1 transform, int mask, Object marker) {
        // For example, mask 2 replaces the separator with ", ", while mask 1 alone changes
        // nothing, since bit 0 stands for the buffer, which is never defaulted.
        if ((mask & 2) != 0) separator = ", ";
        if ((mask & 4) != 0) prefix = "";
        if ((mask & 8) != 0) postfix = "";
        if ((mask & 16) != 0) limit = -1;
        if ((mask & 32) != 0) truncated = "...";
        if ((mask & 64) != 0) transform = null;
        return kotlin.collections.CollectionsKt.joinTo(iterable, buffer, separator, prefix, postfix, limit, truncated, transform);
    }
}
