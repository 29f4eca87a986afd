package ij;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;

import kotlin.collections.ArraysKt;

/**
 * Static facade forwarding to Kotlin's ArraysKt with arguments unchanged. Results and exceptions
 * come straight from the target.
 */
public final class g_2 {
    public static HashSet A(Object[] array) {
        return ArraysKt.toHashSet(array);
    }

    public static List B(Object[] array) {
        return ArraysKt.toList(array);
    }

    public static List b(Object[] array) {
        return ArraysKt.asList(array);
    }

    /**
     * The three ints are passed in this exact order. Swapping them still compiles, so keep the
     * order aligned with ArraysKt.copyInto.
     */
    public static byte[] c(byte[] source, byte[] destination, int destinationOffset, int startIndex, int endIndex) {
        return ArraysKt.copyInto(source, destination, destinationOffset, startIndex, endIndex);
    }

    public static Object[] g(Object[] array, Object[] elements) {
        return ArraysKt.plus(array, elements);
    }

    public static void h(Object[] array) {
        ArraysKt.sort(array);
    }

    public static boolean j(Object[] array, Object element) {
        return ArraysKt.contains(array, element);
    }

    public static List k(Object[] array) {
        return ArraysKt.filterNotNull(array);
    }

    public static double m(double[] values) {
        return ArraysKt.first(values);
    }

    public static Object n(Object[] array) {
        return ArraysKt.first(array);
    }

    public static int p(int[] values) {
        return ArraysKt.getLastIndex(values);
    }

    public static Object r(Object[] array, int index) {
        return ArraysKt.getOrNull(array, index);
    }

    public static int s(Object[] array, Object element) {
        return ArraysKt.indexOf(array, element);
    }

    /**
     * Joins with Kotlin's defaults for the parameters whose bit is set in mask (bit 0 separator ", ",
     * then prefix "", postfix "", limit -1, truncated "...", transform null). Declares IOException.
     */
    public static String v(Object[] array, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit,
            CharSequence truncated, kotlin.jvm.functions.Function1 transform, int mask, final Object marker) throws IOException {
        if ((mask & 1) != 0) separator = ", ";
        if ((mask & 2) != 0) prefix = "";
        if ((mask & 4) != 0) postfix = "";
        if ((mask & 8) != 0) limit = -1;
        if ((mask & 16) != 0) truncated = "...";
        if ((mask & 32) != 0) transform = null;
        return ArraysKt.joinToString(array, separator, prefix, postfix, limit, truncated, transform);
    }

    public static double w(double[] values) {
        return ArraysKt.last(values);
    }

    public static char x(char[] chars) {
        return ArraysKt.single(chars);
    }

    public static Object y(Object[] array) {
        return ArraysKt.single(array);
    }
}
