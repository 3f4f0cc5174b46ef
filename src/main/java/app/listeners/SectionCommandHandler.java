/*
 * Contract for running an action on a section, given zero or more item types.
 */
package app.listeners;

import binding.BaseSection;

public interface SectionCommandHandler {
	void handleAction(BaseSection section, int... itemTypes);
}
