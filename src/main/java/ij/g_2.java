package ij;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;

/**
 * Static facade forwarding to k_2 or j_2 with arguments unchanged. Results and exceptions come
 * straight from the target.
 */
public final class g_2 extends k_2 {
    public static HashSet A(Object[] array) {
        return k_2.A(array);
    }

    public static List B(Object[] array) {
        return k_2.B(array);
    }

    public static List b(Object[] array) {
        return j_2.b(array);
    }

    /**
     * The three ints are passed in this exact order. Swapping them still compiles, so keep the
     * order aligned with j_2.c.
     */
    public static byte[] c(byte[] source, byte[] destination, int destinationOffset, int startIndex, int endIndex) {
        return j_2.c(source, destination, destinationOffset, startIndex, endIndex);
    }

    public static Object[] g(Object[] array, Object[] elements) {
        return j_2.g(array, elements);
    }

    public static void h(Object[] array) {
        j_2.h(array);
    }

    public static boolean j(Object[] array, Object element) {
        return k_2.j(array, element);
    }

    public static List k(Object[] array) {
        return k_2.k(array);
    }

    public static double m(double[] values) {
        return k_2.m(values);
    }

    public static Object n(Object[] array) {
        return k_2.n(array);
    }

    public static int p(int[] values) {
        return k_2.p(values);
    }

    public static Object r(Object[] array, int index) {
        return k_2.r(array, index);
    }

    public static int s(Object[] array, Object element) {
        return k_2.s(array, element);
    }

    /**
     * Declares IOException, which propagates from k_2.v unchanged.
     */
    public static String v(Object[] array, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit,
            CharSequence truncated, sj.l_2 transform, int mask, final Object marker) throws IOException {
        return k_2.v(array, separator, prefix, postfix, limit, truncated, transform, mask, marker);
    }

    public static double w(double[] values) {
        return k_2.w(values);
    }

    public static char x(char[] chars) {
        return k_2.x(chars);
    }

    public static Object y(Object[] array) {
        return k_2.y(array);
    }
}
