/*
 * Loads a ranking in fixed-size batches into an ArrayWindow. Each batch is trimmed to batchSize
 * and written after batchSize slots are freed at that end. The exhausted flag records whether a
 * load came back short. The add, replace, size and index methods forward to these operations under
 * other names.
 */
package ui.buffer;

import com.dorrefen.bk.ext.exceptions.DumbDeveloperException;

import java.util.Arrays;

public class RankingList extends ArrayWindow {
    private final int batchSize;
    private boolean exhausted;

    public RankingList(Object[] array, int batchSize) {
        super(array);
        int length = array.length;
        // The array must hold an odd number of whole batches (length / batchSize is odd). Example:
        // batchSize 10 with length 50 passes, while 40 fails.
        if (length < batchSize || ((length / batchSize) & 1) == 0) {
            throw new DumbDeveloperException("Please initialize empty array with odd times batch size. Recommended length: " + (batchSize * 5));
        }
        this.batchSize = batchSize;
    }

    private Object[] trimToBatch(Object[] batch) {
        return batch.length > this.batchSize ? Arrays.copyOf(batch, this.batchSize) : batch;
    }

    @Override // ui.buffer.ArrayWindow
    public void initialize(Object[] data, int initialOffset) {
        super.initialize(data, initialOffset);
        // exhausted is set when the first load is shorter than one batch.
        this.exhausted = data.length < this.batchSize;
    }

    public void prependBatch(Object[] batch) {
        Object[] batch2 = trimToBatch(batch);
        int lastCount = getCount();
        prepend(batch2, this.batchSize);
        // Count growth falls below batch.length when the batch was trimmed or when the shift
        // dropped entries at the back; either case clears exhausted.
        if (getCount() - lastCount < batch.length) {
            this.exhausted = false;
        }
    }

    public boolean isExhausted() {
        return this.exhausted;
    }

    public void appendBatch(Object[] batch) {
        append(trimToBatch(batch), this.batchSize);
        // A batch shorter than batchSize sets exhausted; a full or oversized batch clears it.
        this.exhausted = batch.length < this.batchSize;
    }

    /** Starts over with the entries; the first one gets the index -initialOffset. */
    public void replaceAll(Object[] entries, int initialOffset) {
        initialize(entries, initialOffset);
    }

    public int size() {
        return getCount();
    }

    public void addFirst(Object[] batch) {
        prependBatch(batch);
    }

    public void addLast(Object[] batch) {
        appendBatch(batch);
    }

    /** The index of the first loaded entry. */
    public int getFirstIndex() {
        return countBefore();
    }

    /** Whether no more entries follow the loaded ones. */
    public boolean isComplete() {
        return isExhausted();
    }
}
