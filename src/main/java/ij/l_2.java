package ij;

import java.util.Arrays;
import java.util.List;

class l_2 {

    /**
     * Fixed-size view that writes through to the array. add and remove throw
     * UnsupportedOperationException.
     */
    static <T> List<T> a(T[] array) {
        return Arrays.asList(array);
    }
}
