package ij;

import java.util.HashMap;
import java.util.Map;

import kotlin.collections.MapsKt;

/**
 * Static facade in which every method forwards its arguments unchanged to Kotlin's MapsKt. All
 * behaviour, including null and empty handling, lives there.
 */
public final class d0_2 {
    public static int a(int value) {
        return MapsKt.mapCapacity(value);
    }

    public static Map b(kotlin.Pair entry) {
        return MapsKt.mapOf(entry);
    }

    public static Map d() {
        return MapsKt.emptyMap();
    }

    public static HashMap e(kotlin.Pair... entries) {
        return MapsKt.hashMapOf(entries);
    }


    public static Map f(kotlin.Pair... entries) {
        return MapsKt.mapOf(entries);
    }

    public static Map g(kotlin.Pair... entries) {
        return MapsKt.mutableMapOf(entries);
    }

    public static Map k(Iterable iterable) {
        return MapsKt.toMap(iterable);
    }

    public static Map m(Map map) {
        return MapsKt.toMap(map);
    }


    public static Map o(Map map) {
        return MapsKt.toMutableMap(map);
    }
}
