/*
 * A package-private bridge to java.util.Arrays.asList for code in this package.
 */
package ij;

import java.util.Arrays;
import java.util.List;

class ArraysUtilJVM {

    /**
     * Fixed-size view that writes through to the array. add and remove throw
     * UnsupportedOperationException.
     */
    static <T> List<T> asList(T[] array) {
        return Arrays.asList(array);
    }
}
