package app.util;

/**
 * <p>Counts iterations of a bounded loop.</p>
 *
 * <p> The counter moves one position at a time from its current position up to the end.
 * It enables to share positions of bounded iteration, i.e. it allows to
 * store where in a given loop the current iteration is currently pointing. </p>
 */
public class BoundedCounter {
	/**
	 * start number
	 */
	public final int start;
	/**
	 * Only current changes after construction; start, end and step are fixed.
	 */
	private int current;
	private final int end;
	private final int step;

	/**
	 * Constructor of the bounded counter class.
	 *
	 * @param start   start number
	 * @param current current loop position
	 * @param end     max loop range
	 * @param step    loop step
	 */
	public BoundedCounter(int start, int current, int end, int step) {
		this.start = start;

		this.current = current;
		this.end = end;

		this.step = step;
	}

	/**
	 * Return whether {@link #advance()} moves to a position in the specified range.
	 *
	 * @return {@code true} if {@link #advance()} would move inside the specified range
	 */
	public boolean canAdvance() {
		// Moves by one regardless of step, and end is inclusive: with current 4 and end 5 one more
		// advance is allowed.
		return current + 1 <= end;
	}

	/**
	 * Return the current loop position.
	 *
	 * @return the current loop position
	 */
	public int getCurrent() {
		return current;
	}

	/**
	 * Return the start of the loop argument.
	 *
	 * @return the start of the loop
	 */
	public int getStart() {
		return start;
	}

	/**
	 * Return the step of the loop argument.
	 *
	 * @return the step of the loop
	 */
	public int getStep() {
		return step;
	}

	/**
	 * Advances {@link #getCurrent() current} by one if it stays within the range.
	 */
	public void advance() {
		// Calls past the end leave current unchanged instead of overshooting.
		if (canAdvance()) {
			current++;
		}
	}

	/**
	 * Checks if the current reached its end.
	 *
	 * @return {@code true} if {@code current == end}; {@code false} otherwise
	 */
	public boolean isAtEnd() {
		// A counter built with current above end never reports being at the end.
		return current == end;
	}
}
