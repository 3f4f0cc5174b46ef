package math;

public abstract class GridMath {

	/**
	 * @return The distance in cells between two points of a grid whose odd rows are shifted by half a cell
	 */
	public static int distance(float x1, float y1, float x2, float y2) {
		// Shifts points on odd rows right by half a cell before comparing columns.
		x1 += (y1 % 2 != 0) ? 0.5f : 0.0f;
		x2 += (y2 % 2 != 0) ? 0.5f : 0.0f;
		float xDist = Math.abs(x1 - x2);
		float yDist = Math.abs(y1 - y2);

		// When the vertical gap covers the horizontal one, the row count alone is the distance.
		if ((yDist * 0.5f) >= xDist) {
			return (int) yDist;
		}
		// For example, a gap of 3 columns and 2 rows gives 3 + 1 = 4 cells.
		return (int) (xDist + 0.5f * yDist);
	}
}
