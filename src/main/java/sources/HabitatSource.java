/*
 * A single no-argument callback asking the implementer to show habitats.
 */
package sources;

/**
 * Gives a mass-action screen its castles row: the castle picker.
 */
public interface HabitatSource {

    void showHabitats();
}
