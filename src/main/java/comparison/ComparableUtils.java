package comparison;

import kotlin.comparisons.ComparisonsKt;

public final class ComparableUtils
{
    /**
     * Kotlin's null-safe comparison: 0 for the same object, null before any value, else
     * left.compareTo(right).
     */
    @SuppressWarnings("unchecked")
    public static int compareValues(Comparable left, Comparable right)
    {
        return ComparisonsKt.compareValues(left, right);
    }
}
