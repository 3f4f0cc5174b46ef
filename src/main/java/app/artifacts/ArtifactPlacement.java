/*
 * Immutable grid placement of an artifact: its id, its level, and its row and column.
 */
package app.artifacts;

public class ArtifactPlacement {
    private final int column;
    private final int row;
    private final int id;
    private final int level;

    public ArtifactPlacement(int id, int[] position, int level) {
        this.id = id;
        // The position array is read as {row, column} and needs at least two elements.
        this.row = position[0];
        this.column = position[1];
        this.level = level;
    }

    public int getId() {
        return id;
    }

    public int getColumn() {
        return column;
    }

    public int getLevel() {
        return level;
    }

    public int getRow() {
        return row;
    }
}
