package app.util;

import java.util.Locale;

public abstract class TextFormats {

	/**
	 * Format a fraction for display purposes; the format is "%d / %d", e.g., "2 / 5".
	 *
	 * @param value1 the numerator
	 * @param value2 the denominator
	 * @return the formatted fraction
	 */
	public static String formatFraction(int value1, int value2) {
		// Locale.US keeps digits ASCII whatever the device locale is.
		return String.format(Locale.US, "%d / %d", value1, value2);
	}

	/**
	 * Format a count: if the given count is larger than 0, the string "count name" is returned,
	 * otherwise, just the name.
	 *
	 * @param count the count
	 * @param name  the name
	 * @return the formatted text
	 */
	public static String formatCount(int count, String name) {
		// Zero and negative counts show only the name, for example formatCount(0, "days") gives
		// "days".
		if (count > 0) {
			return count + " " + name;
		} else {
			return name;
		}
	}

	/**
	 * Convert an integer smaller than 10 to a two digit string, i.e., 3 will become "03".
	 * Numbers of 10 or more are converted to strings as they are.
	 * @param value the value
	 * @return the formatted two digit value
	 */
	public static String padTwoDigits(int value) {
		// Negative values are also below 10 and get a leading zero, so -3 becomes "0-3".
		if (value < 10) {
			// Adding a char to a String concatenates, so 3 becomes "03" rather than a numeric sum.
			return '0' + String.valueOf(value);
		}
		return String.valueOf(value);
	}
}
