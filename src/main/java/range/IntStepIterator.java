package range;

import java.util.NoSuchElementException;

import kotlin.collections.IntIterator;

/**
 * Yields ints from first toward last in steps of step, stopping only when the next value equals
 * last. With (1, 5, 2) it yields 1, 3, 5.
 */
public final class IntStepIterator extends IntIterator {
    private final int last;
    private final int step;
    private boolean hasRemaining;
    private int next;

    public IntStepIterator(int first, int last, int step) {
        this.last = last;
        this.step = step;
        boolean stepGreaterThenZero = step > 0;
        // A positive step is non-empty when first <= last, otherwise when first >= last. An empty
        // iterator starts at last with hasRemaining false, so nextInt throws.
        boolean firstIsGreaterThenlast = stepGreaterThenZero ? first <= last : first >= last;
        this.hasRemaining = firstIsGreaterThenlast;
        this.next = hasRemaining ? first : last;
    }

    @Override
    public boolean hasNext() {
        return this.hasRemaining;
    }

    @Override
    public int nextInt() {
        int value = this.next;
        // Last is returned once and clears hasRemaining; any further call reaches this branch
        // again and throws.
        if (value == this.last) {
            if (!this.hasRemaining) {
                throw new NoSuchElementException();
            }
            this.hasRemaining = false;
        }
        else {
            this.next += this.step;
        }
        return value;
    }
}
