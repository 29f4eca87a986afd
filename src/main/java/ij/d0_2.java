package ij;

import java.util.HashMap;
import java.util.Map;

/**
 * Static facade in which every method forwards its arguments unchanged to f0_2 or g0_2. All
 * behaviour, including null and empty handling, lives in those classes.
 */
public final class d0_2 extends i0_2 {
    public static int a(int value) {
        return f0_2.a(value);
    }

    public static Map b(hj.m_2 entry) {
        return f0_2.b(entry);
    }

    public static Map d() {
        return g0_2.d();
    }

    public static HashMap e(hj.m_2... entries) {
        return g0_2.e(entries);
    }


    public static Map f(hj.m_2... entries) {
        return g0_2.f(entries);
    }

    public static Map g(hj.m_2... entries) {
        return g0_2.g(entries);
    }

    public static Map k(Iterable iterable) {
        return g0_2.k(iterable);
    }

    public static Map m(Map map) {
        return g0_2.m(map);
    }


    public static Map o(Map map) {
        return g0_2.o(map);
    }
}
