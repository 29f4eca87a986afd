package comparison;

public final class ComparableUtils extends ComparatorBase
{
    /**
     * Delegates to ComparableHelper; ordering and null handling are defined there.
     */
    public static int compareValues(Comparable left, Comparable right)
    {
        return ComparableHelper.compareValues(left, right);
    }
}
