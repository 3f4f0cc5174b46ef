/*
 * Two calls: the number of units chosen, and a request to show units.
 */
package sources;

/**
 * Gives a mass-action screen its units row: how many units are chosen, and the unit picker.
 */
public interface UnitsSource {

    int getUnitCount();

    void showUnits();
}
