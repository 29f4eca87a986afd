package util;

import java.util.Collection;

public class CollectionUtil {

    /**
     * Null counts as empty.
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
