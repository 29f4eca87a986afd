package comparison;

/**
 * The base of the comparison helpers.
 */
public class ComparatorBase {
}
