/*
 * Two calls: a building count, and a request to show buildings.
 */
package sources;

/**
 * Gives a mass-action screen its buildings row: how many buildings are chosen, and the picker.
 */
public interface BuildingsSource {

    int getBuildingCount();

    void showBuildings();
}
