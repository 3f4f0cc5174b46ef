/*
 * Contract for an object that stores and returns one untyped value.
 */
package app.listeners;

public interface ValueHolder {

	void setValue (Object object);
	Object getValue();
}
