/*
 * Keeps a movable window of an indexed sequence inside a fixed array supplied by the caller. start
 * and count mark the loaded slots, and offset maps a logical index to a slot (slot = index +
 * offset), so indexes stay stable while contents move. initialize must run first. prepend and
 * append first shift the contents so maxWindow slots are free at that end, dropping entries at the
 * far end when they no longer fit.
 */
package ui.buffer;

public abstract class ArrayWindow {
    private final Object[] externalArray;
    protected int offset;
    private int start;
    private int count = 0;

    public ArrayWindow(Object[] array) {
        this.externalArray = array;
        this.start = 0;
    }

    private int getFreeFront() {
        return this.start;
    }

    private int getFreeBack() {
        return this.externalArray.length - (this.start + this.count);
    }

    /**
     * Moves contents toward the back so amount slots are free at the front, dropping the last
     * spaceNeeded entries; offset moves too, so kept entries keep their index. Example: length 10,
     * start 1, count 8, amount 3 gives delta 2, one entry dropped, start 3, count 7.
     */
    private void shiftForward(int amount) {
        int delta = amount - getFreeFront();
        this.offset += delta;
        int spaceNeeded = Math.max(0, delta - getFreeBack());
        int i = this.count;
        if (i > spaceNeeded) {
            Object[] obj = this.externalArray;
            int i2 = this.start;
            System.arraycopy(obj, i2, obj, i2 + delta, i - spaceNeeded);
        }
        this.count -= spaceNeeded;
        this.start += delta;
    }

    /**
     * Mirror of shiftForward: frees amount slots at the back, dropping spaceNeeded entries from
     * the front. Example: length 10, start 1, count 8, amount 3 gives delta 2, copies 7 entries to
     * slot 0, count 7.
     */
    private void shiftBackward(int amount) {
        int delta = amount - getFreeBack();
        this.offset -= delta;
        int spaceNeeded = Math.max(0, delta - getFreeFront());
        int i = this.count;
        if (i > spaceNeeded) {
            Object[] obj = this.externalArray;
            int i2 = this.start;
            System.arraycopy(obj, i2 + spaceNeeded, obj, i2 - (delta - spaceNeeded), i - spaceNeeded);
        }
        this.count -= spaceNeeded;
        this.start -= delta - spaceNeeded;
    }

    public Object get(int index) {
        int shiftedIndex = index + this.offset;
        int i = this.start;
        if (shiftedIndex < i || shiftedIndex >= i + this.count) {
            return null;
        }
        return this.externalArray[shiftedIndex];
    }

    public int countBefore() {
        return this.start - this.offset;
    }

    public void initialize(Object[] data, int initialOffset) {
        int dataLength = data.length;
        if (dataLength > this.externalArray.length) {
            throw new IndexOutOfBoundsException("Attempting to initialize with " + dataLength + " elements into an array of size " + this.externalArray.length);
        }
        // Data is centered in the array and the first entry gets index -initialOffset. Example:
        // length 50, 10 entries, initialOffset 3 gives start 20, offset 23.
        this.start = (this.externalArray.length - dataLength) / 2;
        this.offset = this.start + initialOffset;
        this.count = dataLength;
        System.arraycopy(data, 0, this.externalArray, this.start, dataLength);
    }

    protected void prepend(Object[] batch, int maxWindow) {
        if (getFreeFront() < maxWindow) {
            shiftForward(maxWindow);
        }
        int length = batch.length;
        int startWrite = this.start - length;
        this.count += length;
        this.start = startWrite;
        System.arraycopy(batch, 0, this.externalArray, startWrite, length);
    }

    protected void append(Object[] batch, int maxWindow) {
        if (getFreeBack() < maxWindow) {
            shiftBackward(maxWindow);
        }
        int length = batch.length;
        int startWrite = this.start + this.count;
        System.arraycopy(batch, 0, this.externalArray, startWrite, length);
        this.count += length;
    }

    public int getCount() {
        return this.count;
    }
}
