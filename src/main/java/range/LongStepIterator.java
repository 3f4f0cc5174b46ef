package range;

import java.util.NoSuchElementException;

import kotlin.collections.LongIterator;

/**
 * Walks longs from first toward last by step and ends once the value equal to last is returned.
 * For example, (10, 4, -3) gives 10, 7, 4.
 */
public final class LongStepIterator extends LongIterator {
    private final long last;
    private boolean hasNext;
    private long next;
    private final long step;

    public LongStepIterator(long first, long last, long step) {
        this.last = last;
        this.step = step;
        boolean stepIsGreaterThanZero = (this.step > 0);
        // Non-empty if first <= last for a positive step and first >= last for zero or negative
        // steps. Empty iterators start at last, so nextLong throws immediately.
        boolean firstIsGreaterThanLast = stepIsGreaterThanZero ? first <= last : first >= last;
        this.hasNext = firstIsGreaterThanLast;
        this.next = hasNext ? first : last;
    }

    @Override
    public boolean hasNext() {
        return this.hasNext;
    }

    @Override
    public long nextLong() {
        long value = this.next;
        // Hitting last marks the iterator finished after returning it, and later calls throw
        // NoSuchElementException.
        if (value == this.last) {
            if (!this.hasNext) {
                throw new NoSuchElementException();
            }
            this.hasNext = false;
        } else {
            this.next += this.step;
        }
        return value;
    }
}
