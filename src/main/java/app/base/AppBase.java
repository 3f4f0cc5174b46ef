/*
 * Final component whose refresh simply reruns the inherited load step.
 */
package app.base;

public final class AppBase extends BaseComponent {
	public final void refresh() {
		load();
	}
}
