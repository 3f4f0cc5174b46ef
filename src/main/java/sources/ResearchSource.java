/*
 * A single no-argument callback asking the implementer to show research.
 */
package sources;

/**
 * Gives a mass-action screen its research row: the research picker.
 */
public interface ResearchSource {

    void showResearch();
}
