/*
 * Java entry points for Kotlin's map builders and converters. Each static method passes its
 * arguments straight to kotlin.collections.MapsKt and returns that result under a raw Map, HashMap
 * or int type, so Java callers get unchecked key and value types.
 */
package ij;

import java.util.HashMap;
import java.util.Map;

/**
 * Static facade in which every method forwards its arguments unchanged to Kotlin's MapsKt. All
 * behaviour, including null and empty handling, lives there.
 */
public final class MapsKt {
    public static int mapCapacity(int value) {
        return kotlin.collections.MapsKt.mapCapacity(value);
    }

    /**
     * A Java call with exactly one Pair binds to this overload rather than the varargs one,
     * because Java tries fixed-arity methods before varargs.
     */
    public static Map mapOf(kotlin.Pair entry) {
        return kotlin.collections.MapsKt.mapOf(entry);
    }

    public static Map emptyMap() {
        return kotlin.collections.MapsKt.emptyMap();
    }

    public static HashMap hashMapOf(kotlin.Pair... entries) {
        return kotlin.collections.MapsKt.hashMapOf(entries);
    }


    public static Map mapOf(kotlin.Pair... entries) {
        return kotlin.collections.MapsKt.mapOf(entries);
    }

    public static Map mutableMapOf(kotlin.Pair... entries) {
        return kotlin.collections.MapsKt.mutableMapOf(entries);
    }

    public static Map toMap(Iterable iterable) {
        return kotlin.collections.MapsKt.toMap(iterable);
    }

    public static Map toMap(Map map) {
        return kotlin.collections.MapsKt.toMap(map);
    }


    public static Map toMutableMap(Map map) {
        return kotlin.collections.MapsKt.toMutableMap(map);
    }
}
