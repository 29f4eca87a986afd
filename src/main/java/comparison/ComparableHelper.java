package comparison;

import kotlin.comparisons.ComparisonsKt;

/**
 * Null-safe comparison through the Kotlin standard library.
 */
final class ComparableHelper {

    private ComparableHelper() {
    }

    /**
     * 0 for the same object, null before any value, else left.compareTo(right).
     */
    @SuppressWarnings("unchecked")
    static int compareValues(Comparable left, Comparable right) {
        return ComparisonsKt.compareValues(left, right);
    }
}
