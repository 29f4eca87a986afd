package ij;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import kotlin.collections.CollectionsKt;

/**
 * Static facade forwarding to Kotlin's CollectionsKt with arguments unchanged. Raw types
 * mean the compiler catches no element-type mismatches.
 */
public final class m_2 {
    /**
     * Several CharSequence parameters sit side by side, so a swapped pair still compiles. The
     * order must match CollectionsKt.joinToString exactly. Kotlin's defaults replace the parameters
     * whose bit is set in mask (bit 0 separator ", ", then prefix "", postfix "", limit -1, truncated
     * "...", transform null).
     */
    public static String A(Iterable iterable, CharSequence separator, CharSequence prefix, CharSequence postfix,
            int limit, CharSequence truncated, kotlin.jvm.functions.Function1 transform, int mask, final Object marker) {
        if ((mask & 1) != 0) separator = ", ";
        if ((mask & 2) != 0) prefix = "";
        if ((mask & 4) != 0) postfix = "";
        if ((mask & 8) != 0) limit = -1;
        if ((mask & 16) != 0) truncated = "...";
        if ((mask & 32) != 0) transform = null;
        return CollectionsKt.joinToString(iterable, separator, prefix, postfix, limit, truncated, transform);
    }


    public static Object C(List list) {
        return CollectionsKt.last(list);
    }

    public static Comparable D(Iterable iterable) {
        return CollectionsKt.maxOrThrow((Iterable<Comparable>) iterable);
    }


    public static List E(Collection collection, Iterable elements) {
        return CollectionsKt.plus(collection, elements);
    }

    public static List F(Collection collection, Object element) {
        return CollectionsKt.plus(collection, element);
    }

    public static List G(Collection collection, Object[] elements) {
        return CollectionsKt.plus(collection, elements);
    }

    public static Object H(Iterable iterable) {
        return CollectionsKt.single(iterable);
    }

    public static List J(List list, kotlin.ranges.IntRange order) {
        return CollectionsKt.slice(list, order);
    }


    public static List K(Iterable iterable, Comparator comparator) {
        return CollectionsKt.sortedWith(iterable, comparator);
    }

    public static List M(Iterable iterable) {
        return CollectionsKt.toList(iterable);
    }


    public static List O(Collection collection) {
        return CollectionsKt.toMutableList(collection);
    }

    public static Set Q(Iterable iterable) {
        return CollectionsKt.toSet(iterable);
    }


    public static List R(Iterable iterable, Iterable elements) {
        return CollectionsKt.zip(iterable, elements);
    }

    /**
     * The single-element listOf.
     */
    public static List b(Object element) {
        return CollectionsKt.listOf(element);
    }

    public static ArrayList d(Object... elements) {
        return CollectionsKt.arrayListOf(elements);
    }

    public static List f() {
        return CollectionsKt.emptyList();
    }

    public static int g(List list) {
        return CollectionsKt.getLastIndex(list);
    }

    public static List h(Object... elements) {
        return CollectionsKt.listOf(elements);
    }

    public static List i(Object... elements) {
        return CollectionsKt.mutableListOf(elements);
    }


    public static void k() {
        CollectionsKt.throwIndexOverflow();
    }

    public static int l(Iterable iterable, int value) {
        return CollectionsKt.collectionSizeOrDefault(iterable, value);
    }

    public static void m(List list, Comparator comparator) {
        CollectionsKt.sortWith(list, comparator);
    }


    public static boolean n(Collection collection, Iterable elements) {
        return CollectionsKt.addAll(collection, elements);
    }

    public static boolean o(Collection collection, Object[] elements) {
        return CollectionsKt.addAll(collection, elements);
    }

    public static boolean p(Iterable iterable, Object element) {
        return CollectionsKt.contains(iterable, element);
    }

    public static List q(Iterable iterable) {
        return CollectionsKt.distinct(iterable);
    }

    public static List r(Iterable iterable, int n) {
        return CollectionsKt.drop(iterable, n);
    }

    public static List s(Iterable iterable) {
        return CollectionsKt.filterNotNull(iterable);
    }

    public static Object u(List list) {
        return CollectionsKt.first(list);
    }

    public static Object v(List list) {
        return CollectionsKt.firstOrNull(list);
    }

    /**
     * The same positional rule as A applies here, with the mask bits one higher (bit 0 is the
     * buffer). The caller's buffer is passed through and returned by CollectionsKt.joinTo.
     */
    public static Appendable y(Iterable iterable, Appendable buffer, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit, CharSequence truncated, kotlin.jvm.functions.Function1 transform, int mask, Object marker) {
        if ((mask & 2) != 0) separator = ", ";
        if ((mask & 4) != 0) prefix = "";
        if ((mask & 8) != 0) postfix = "";
        if ((mask & 16) != 0) limit = -1;
        if ((mask & 32) != 0) truncated = "...";
        if ((mask & 64) != 0) transform = null;
        return CollectionsKt.joinTo(iterable, buffer, separator, prefix, postfix, limit, truncated, transform);
    }
}
