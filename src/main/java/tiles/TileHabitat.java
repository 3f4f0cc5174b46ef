/*
 * Plain mutable record; OwnerCache colours a castle by its playerId and allianceId fields.
 */
package tiles;

/**
 * One castle as listed in a political map tile: id, map position, points, type and owner ids
 * (-1 for none).
 */
public class TileHabitat {
    public int id;
    public int mapX;
    public int mapY;
    public int points;
    public int habitatType;
    public int playerId = -1;
    public int allianceId = -1;
}
