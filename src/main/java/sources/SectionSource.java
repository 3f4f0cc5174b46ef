/*
 * A single callback that receives a slider's new integer value.
 */
package sources;

/**
 * Gives a mass-action screen its slider row: the slider's new value.
 */
public interface SectionSource {

    void onSliderChanged(int value);
}
