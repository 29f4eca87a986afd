package ij;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * Static facade forwarding to w_2, n_2, o_2, p_2, s_2 or t_2 with arguments unchanged. Raw types
 * mean the compiler catches no element-type mismatches.
 */
public final class m_2 extends w_2 {
    /**
     * Several CharSequence parameters sit side by side, so a swapped pair still compiles. The
     * order must match w_2.A exactly.
     */
    public static String A(Iterable iterable, CharSequence separator, CharSequence prefix, CharSequence postfix,
            int limit, CharSequence truncated, sj.l_2 transform, int mask, final Object marker) {
        return w_2.A(iterable, separator, prefix, postfix, limit, truncated, transform, mask, marker);
    }


    public static Object C(List list) {
        return w_2.C(list);
    }

    public static Comparable D(Iterable iterable) {
        return w_2.D(iterable);
    }


    public static List E(Collection collection, Iterable elements) {
        return w_2.E(collection, elements);
    }

    public static List F(Collection collection, Object element) {
        return w_2.F(collection, element);
    }

    public static List G(Collection collection, Object[] elements) {
        return w_2.G(collection, elements);
    }

    public static Object H(Iterable iterable) {
        return w_2.H(iterable);
    }

    public static List J(List list, xj.c order) {
        return w_2.J(list, order);
    }


    public static List K(Iterable iterable, Comparator comparator) {
        return w_2.K(iterable, comparator);
    }

    public static List M(Iterable iterable) {
        return w_2.M(iterable);
    }


    public static List O(Collection collection) {
        return w_2.O(collection);
    }

    public static Set Q(Iterable iterable) {
        return w_2.Q(iterable);
    }


    public static List R(Iterable iterable, Iterable elements) {
        return w_2.R(iterable, elements);
    }

    /**
     * Forwards to n_2 rather than w_2, unlike the neighbouring methods.
     */
    public static List b(Object element) {
        return n_2.b(element);
    }

    public static ArrayList d(Object... elements) {
        return o_2.d(elements);
    }

    public static List f() {
        return o_2.f();
    }

    public static int g(List list) {
        return o_2.g(list);
    }

    public static List h(Object... elements) {
        return o_2.h(elements);
    }

    public static List i(Object... elements) {
        return o_2.i(elements);
    }


    public static void k() {
        o_2.k();
    }

    public static int l(Iterable iterable, int value) {
        return p_2.l(iterable, value);
    }

    public static void m(List list, Comparator comparator) {
        s_2.m(list, comparator);
    }


    public static boolean n(Collection collection, Iterable elements) {
        return t_2.n(collection, elements);
    }

    public static boolean o(Collection collection, Object[] elements) {
        return t_2.o(collection, elements);
    }

    public static boolean p(Iterable iterable, Object element) {
        return w_2.p(iterable, element);
    }

    public static List q(Iterable iterable) {
        return w_2.q(iterable);
    }

    public static List r(Iterable iterable, int n) {
        return w_2.r(iterable, n);
    }

    public static List s(Iterable iterable) {
        return w_2.s(iterable);
    }

    public static Object u(List list) {
        return w_2.u(list);
    }

    public static Object v(List list) {
        return w_2.v(list);
    }

    /**
     * The same positional rule as A applies here. The caller's buffer is passed through and
     * returned by w_2.y.
     */
    public static Appendable y(Iterable iterable, Appendable buffer, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit, CharSequence truncated, sj.l_2 transform, int mask, Object marker) {
        return w_2.y(iterable, buffer, separator, prefix, postfix, limit, truncated, transform, mask, marker);
    }
}
