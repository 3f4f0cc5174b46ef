/*
 * Backs one slider for a unit type in a habitat. The maximum comes from the habitat's unit counts.
 * The chosen amount is read from and written to the PrimaryKeyCounts exposed by the SentUnitsValue
 * holder, keyed by the unit type's primary key.
 */
package app.habitat.ui;

import com.dorrefen.bk.model.game.GameUnit;
import com.dorrefen.bk.model.habitat.HabitatUnits;

/**
 * Backing object for a unit slider.
 * <p/>
 * It holds the unit type, the habitat's units and the holder where the chosen amount is saved.
 */
public class UnitSlider {
    private final GameUnit unitType;
    private final HabitatUnits habitatUnits;
    private final MovementModel.SentUnitsValue valueHolder;

    public UnitSlider(final GameUnit unitType, final HabitatUnits habitantsUnits, final MovementModel.SentUnitsValue valueHolder) {
        this.unitType = unitType;
        this.habitatUnits = habitantsUnits;
        this.valueHolder = valueHolder;
    }

    /**
     * The value is clamped to the maximum and written back. A stored 12 with only 8 units
     * available becomes 8, both in the return value and in the map, so reading has a side effect.
     */
    public int getCurrentValue() {
        PrimaryKeyCounts unitCountMap = valueHolder.getValue();
        int value = unitCountMap.getCount(unitType.primaryKey);

        if (value > getMaxValue()) {
            value = getMaxValue();
            unitCountMap.setCount(unitType.primaryKey, value);
        }

        return value;
    }

    public HabitatUnits getHabitatUnits() {
        return habitatUnits;
    }

    public int getMaxValue() {
        return habitatUnits.getUnitCounts().get(unitType.primaryKey);
    }

    public GameUnit getUnitType() {
        return unitType;
    }

    public void setCurrentValue(int value) {
        PrimaryKeyCounts unitCountMap = this.valueHolder.getValue();
        // There is no clamp here: a value above the maximum is stored as given and is corrected
        // only on the next getCurrentValue.
        unitCountMap.setCount(unitType.primaryKey, value);
    }

    @Override
    public String toString() {
        return getUnitType().toString() + " Slider";
    }
}
