/*
 * Creates a HabitatTile from frame geometry, z position and item level, and can be reset.
 */
package ui.stationed;

import app.habitat.HabitatTile;

public interface LayoutProvider {
	public HabitatTile createLayout(int x, int y, int width, int height, int zPosition, int itemLevel);

	public void reset();
}
