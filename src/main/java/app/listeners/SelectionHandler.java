/*
 * Contract for a set of selected objects that can be added, removed, cleared and closed.
 */
package app.listeners;

import java.util.Set;

public interface SelectionHandler {
	void add(Object o);

	boolean isActive();

	void clear();

	Set getItems();

	void close();

	void remove(Object item);
}
