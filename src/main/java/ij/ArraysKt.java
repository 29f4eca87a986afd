/*
 * Lets Java code call Kotlin array extensions through static methods. Most take raw Object arrays,
 * so element types go unchecked.
 */
package ij;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;

/**
 * Static facade forwarding to Kotlin's ArraysKt with arguments unchanged. Results and exceptions
 * come straight from the target.
 */
public final class ArraysKt {
    public static HashSet toHashSet(Object[] array) {
        // Duplicates collapse into a new mutable HashSet.
        return kotlin.collections.ArraysKt.toHashSet(array);
    }

    public static List toList(Object[] array) {
        // toList copies, so later changes to the array do not show in the list.
        return kotlin.collections.ArraysKt.toList(array);
    }

    public static List asList(Object[] array) {
        // asList wraps the array instead, so writes show on both sides.
        return kotlin.collections.ArraysKt.asList(array);
    }

    /**
     * The three ints are passed in this exact order. Swapping them still compiles, so keep the
     * order aligned with Kotlin's copyInto.
     */
    public static byte[] copyInto(byte[] source, byte[] destination, int destinationOffset, int startIndex, int endIndex) {
        return kotlin.collections.ArraysKt.copyInto(source, destination, destinationOffset, startIndex, endIndex);
    }

    public static Object[] plus(Object[] array, Object[] elements) {
        // Returns a new array with array's items followed by elements', e.g. [a] plus [b, c] gives
        // [a, b, c].
        return kotlin.collections.ArraysKt.plus(array, elements);
    }

    public static void sort(Object[] array) {
        // Sorts in place by natural order; the elements must be mutually Comparable, or a
        // ClassCastException follows.
        kotlin.collections.ArraysKt.sort(array);
    }

    public static boolean contains(Object[] array, Object element) {
        return kotlin.collections.ArraysKt.contains(array, element);
    }

    public static List filterNotNull(Object[] array) {
        return kotlin.collections.ArraysKt.filterNotNull(array);
    }

    public static double first(double[] values) {
        // Both first overloads throw NoSuchElementException on an empty array.
        return kotlin.collections.ArraysKt.first(values);
    }

    public static Object first(Object[] array) {
        return kotlin.collections.ArraysKt.first(array);
    }

    public static int getLastIndex(int[] values) {
        // The size minus one, so an empty array gives -1.
        return kotlin.collections.ArraysKt.getLastIndex(values);
    }

    public static Object getOrNull(Object[] array, int index) {
        // Any out-of-range index, negative ones too, gives null instead of throwing.
        return kotlin.collections.ArraysKt.getOrNull(array, index);
    }

    public static int indexOf(Object[] array, Object element) {
        // Gives -1 when absent; matching uses equals.
        return kotlin.collections.ArraysKt.indexOf(array, element);
    }

    /**
     * Joins with Kotlin's defaults for the parameters whose bit is set in mask (bit 0 separator ", ",
     * then prefix "", postfix "", limit -1, truncated "...", transform null). Declares IOException.
     */
    public static String joinToString(Object[] array, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit,
            CharSequence truncated, kotlin.jvm.functions.Function1 transform, int mask, final Object marker) throws IOException {
        // For example, mask 6 keeps the given separator but replaces prefix and postfix with empty
        // strings, while mask 63 uses every default.
        if ((mask & 1) != 0) separator = ", ";
        if ((mask & 2) != 0) prefix = "";
        if ((mask & 4) != 0) postfix = "";
        if ((mask & 8) != 0) limit = -1;
        if ((mask & 16) != 0) truncated = "...";
        if ((mask & 32) != 0) transform = null;
        return kotlin.collections.ArraysKt.joinToString(array, separator, prefix, postfix, limit, truncated, transform);
    }

    public static double last(double[] values) {
        return kotlin.collections.ArraysKt.last(values);
    }

    public static char single(char[] chars) {
        // single throws for an empty array and for one with more than one element.
        return kotlin.collections.ArraysKt.single(chars);
    }

    public static Object single(Object[] array) {
        return kotlin.collections.ArraysKt.single(array);
    }
}
