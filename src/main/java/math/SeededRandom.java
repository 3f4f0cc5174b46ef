/*
 * Pseudo-random source whose 32-bit int state nextBits scrambles through fixed add, shift and xor
 * steps on each call. nextInt reduces that result to a bound. getInstance lazily creates one
 * shared instance seeded from the current time.
 */
package math;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class SeededRandom {
	private int seed;

	private static SeededRandom instance;

	public SeededRandom() {

		setSeed(TimeUnit.MILLISECONDS.toMicros(Calendar.getInstance().getTimeInMillis()));
	}

	public static SeededRandom getInstance() {

		if (instance == null) {
			instance = new SeededRandom();
		}
		return instance;
	}

	// Scrambles the seed into its next value and returns its top bits, never negative
	public int nextBits(int bits) {

		int x = seed;
		x = 2127912214 + x + (x << 12);
		x = 0xc761c23c ^ x ^ x >> 19;
		x = 374761393 + x + (x << 5);
		x = -744332180 + x ^ x << 9;
		x = -42973499 + x + (x << 3);
		x = 0xb55a4f09 ^ x ^ x >> 16;
		seed = x;
		int at = (int) x;
		at = at & Integer.MAX_VALUE;

		return at >>> (32 - bits);
	}

	public int nextInt(int bound) {
		// nextBits(32) is never negative, so for a positive bound the result lies in 0 to bound -
		// 1; a bound of zero throws ArithmeticException.
		return (int) nextBits(32) % bound;
	}

	public void setSeed(long seed) {
		this.seed = (int) seed;
	}
}
