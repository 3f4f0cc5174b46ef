package app.habitat.ui;

import com.dorrefen.bk.model.habitat.Resource;
import app.modifier.Trade;

/**
 * Store the state of the inputs related to a resource type.
 */
public class ResourceSlot {

	private final Trade resourceType;
	private final MovementModel.TotalValue maximum;
	private final MovementModel.LeftoverValue minimum;
	private final int upperLimit;
	private final int slot;
	private final PrimaryKeyCounts store;

	public ResourceSlot(Trade resourceType, Resource resource, int slot,
			PrimaryKeyCounts store,
			MovementModel.TotalValue maximum,
			MovementModel.LeftoverValue minimum) {
		this.resourceType = resourceType;
		this.maximum = maximum;
		this.minimum = minimum;
		this.upperLimit = resource.getCapacity();
		this.slot = slot;
		this.store = store;
	}

	/**
	 * Restrict the stored value to the current available space.
	 *
	 * @return The maximal possible value for the amount of resource this represents.
	 */
	public int reconcile() {
		int current = getStored();
		int valueMax = getAvailable();
		// Only lowers the stored value and writes it back; a smaller value is returned unchanged.
		if (current > valueMax) {
			current = valueMax;
			store.setCount(resourceType.primaryKey, current);
		}
		return current;
	}

	public int getStored() {
		// Returns -1 when the store has no key for this resource type.
		return store.getCount(resourceType.primaryKey);
	}

	/**
	 * @return The upper limit of the store of this resource.
	 */
	public int getUpperLimit() {
		return upperLimit;
	}

	/**
	 * Calculate the current maximal possible value for this resource.
	 * The value is calculated as the minimum of either the highest possible amount given all
	 * dependent sliders or the upper limit (whatever is lower).
	 *
	 * @return The current maximal possible value
	 */
	public int getAvailable() {
		int value = getStored();
		int max = maximum.getValue();
		int min = minimum.getValue();
		// If the leftover exceeds the total, it is ignored and the whole total is added. Example:
		// stored 10, total 50, leftover 20 gives 40, capped by the upper limit.
		if (min > max) {
			min = 0;
		}
		value += max - min;
		return Math.min(upperLimit, value);
	}

	/**
	 * @return The slot which this resource takes in the data model.
	 */
	public int getSlot() {
		return slot;
	}

	public Trade getResourceType() {
		return resourceType;
	}

	public void setStored(int value) {
		store.setCount(resourceType.primaryKey, value);
	}

	@Override
	public String toString() {
		// Slot and limit follow the type text directly, e.g. slot 2 and limit 500 append "2/500".
		return resourceType.toString() + slot + "/" + upperLimit;
	}
}
