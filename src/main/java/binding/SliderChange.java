package binding;

/**
 * One change of a slider: the slider's id, the new value and whether the user moved it.
 */
public class SliderChange {
    private final int id;
    private final int value;
    private final boolean fromUser;

    public SliderChange(int id, int value, boolean fromUser) {
        this.id = id;
        this.value = value;
        this.fromUser = fromUser;
    }

    public int getValue() {
        return value;
    }

    public int getProgress() {
        return value;
    }

    public int getCurrentValue() {
        return value;
    }

    /** True when the user moved the slider (not a programmatic update). */
    public boolean isValueChanged() {
        return fromUser;
    }

    public boolean getHabitatUnits() {
        return fromUser;
    }
}
