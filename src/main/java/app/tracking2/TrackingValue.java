/*
 * Immutable wrapper for one text value passed to trackEvent.
 */
package app.tracking2;

public class TrackingValue {
	private final String text;

	public TrackingValue(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
