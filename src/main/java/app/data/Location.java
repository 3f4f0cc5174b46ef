/*
 * Holds a bounding box as four edge strings (west, north, east, south) plus an optional label,
 * with a copy method that builds a new instance from the four edges.
 */
package app.data;

public class Location {

    private String label;
    private String west;
    private String north;
    private String east;
    private String south;

    /**
     * Leaves all five fields null; callers fill them through the setters.
     */
    public Location() {
    }

    public Location copy() {
        return new Location(this.west, this.north, this.east, this.south);
    }

    public String getLabel() {
        return label;
    }

    public String getSouth() {
        return south;
    }

    public String getWest() {
        return west;
    }

    public String getEast() {
        return east;
    }

    public String getNorth() {
        return north;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setSouth(String south) {
        this.south = south;
    }

    public void setWest(String west) {
        this.west = west;
    }

    public void setEast(String east) {
        this.east = east;
    }

    public void setNorth(String north) {
        this.north = north;
    }

    /**
     * Takes the edges in west, north, east, south order, the same order copy passes them; swapping
     * arguments would silently transpose the box.
     */
    public Location(String west, String north, String east, String south) {
        this.west = west;
        this.north = north;
        this.east = east;
        this.south = south;
    }
}
