package app.util;

public abstract class NonNullChecks {
	/**
	 * Checks that the specified object is non-null.
	 *
	 * @param obj the object reference to check for nullity
	 * @param <T> the type of the reference
	 * @return {@code obj} if not {@code null}
	 * @throws NullPointerException if {@code obj} is null
	 */
	public static <T> T requireNonNull(T obj) {
		// Throws with no message, so the stack trace is the only hint of which argument was null.
		if (obj == null) {
			throw new NullPointerException();
		}
		return obj;
	}
}
