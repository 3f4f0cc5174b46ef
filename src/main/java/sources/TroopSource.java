/*
 * A troop picker callback, plus an array of habitat ids for the troops.
 */
package sources;

/**
 * Gives a mass-action screen its troops row: the troop picker and the castles the troops are in.
 */
public interface TroopSource {

    void showTroops();

    int[] getHabitatIds();
}
