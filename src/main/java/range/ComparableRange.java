/*
 * Describes a range by comparable lower and upper bounds plus an emptiness test.
 */
package range;

public interface ComparableRange {
    Comparable getLowerBound();

    Comparable getUpperBound();

    boolean isEmpty();
}
