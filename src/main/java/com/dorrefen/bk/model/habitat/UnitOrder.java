/*
 * Models a queued batch of one unit type, built on TimedHabitatOrder timing. loadFrom copies the
 * type and amount from an app.pelnefen.UnitOrder source. The time per unit is the base duration in
 * seconds scaled by the duration factor. getRemainingCount works backwards from the batch's
 * complete date using that time, and the speedup cost, the hasten check and the end-time text are
 * all built on that count.
 */
package com.dorrefen.bk.model.habitat;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.model.game.GameUnit;
import com.dorrefen.bk.model.game.UnitList;

import model.Identifiable;
import app.util.TimeUtils;

import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

public class UnitOrder extends TimedHabitatOrder implements Identifiable {

	/**
	 * Unit type id, returned by getTypeId and set only in loadFrom.
	 */
	private int unitType;

	private int quantity;

	@Override
	public void loadFrom(Identifiable source) {
		super.loadFrom(source);
		// Any other source type leaves quantity and unitType as they were after the base load.
		if (source instanceof app.pelnefen.UnitOrder) {
			app.pelnefen.UnitOrder open = (app.pelnefen.UnitOrder) source;
			this.quantity = open.orderAmount;
			this.unitType = open.unitId;
		}
	}

	public boolean canBeHastened() {
		// Can be hastened when the duration factor is set and at most 0.5, or when the remaining
		// milliseconds are no more than the speedup cost.
		return ((durationFactor != 0 && durationFactor <= 0.5) || getRemainingMillis() <= getSpeedupCost());
	}

	/**
	 * Duration seconds times remaining units times 500. For example, 60 s with 4 units left gives
	 * 120000, which canBeHastened compares with the remaining milliseconds.
	 */
	public long getSpeedupCost() {
		return getDurationInSeconds() * getRemainingCount() * 500L;
	}

	public String formatEndTime(BkContext context) {
		final long currentUnitDuration = calculateDuration();
		final int remainingUnits = getRemainingCount();

		TimedHabitatOrder previousSimilarOrder = null;
		Iterator iterator = context.session.getHabitat().getUnitOrders().iterator();
		while (iterator.hasNext()) {
			// The loop stops on the queued order equal to this one. If none is equal, the last
			// queued order is kept, and for an empty queue the variable stays null.
			previousSimilarOrder = (UnitOrder) iterator.next();
			if (this.equals(previousSimilarOrder)) {
				break;
			}
		}

		// The offset is zero unless this order is missing from the queue. In that case it is the
		// gap between this batch's first-unit start (complete date minus remaining units times
		// unit duration) and the kept order's complete date.
		final long previousSimilarOrderCompleteDate = previousSimilarOrder == null || this.equals(previousSimilarOrder) ? 0
				: (getCompleteDate().getTime() /* end date of last unit */
						- remainingUnits * currentUnitDuration /* start of first unit */)
						- previousSimilarOrder.getCompleteDate().getTime();

		final long timeUntil = TimeUtils.timeUntil(new Date(getCompleteDate().getTime()
				+ previousSimilarOrderCompleteDate));

		// Subtracting the time of the later units leaves the wait for the next single unit. With
		// 60000 ms per unit, 3 left and 200000 ms to completion, the result is 200000 - 2*60000 =
		// 80000 ms.
		return TimeUtils.formatDuration(Math.round(timeUntil - (remainingUnits - 1) * currentUnitDuration));
	}

	public int getQuantity() {
		return quantity;
	}

	/**
	 * Milliseconds per unit, rounded: 30 s with factor 0.5 gives 15000.
	 */
	private long calculateDuration() {
		return Math.round(TimeUnit.SECONDS.toMillis(getDurationInSeconds())
				* getDurationFactor());
	}

	public GameUnit getUnit(UnitList units) {
		return (GameUnit) units.getById(getTypeId());
	}

	/**
	 * remainingTime starts as the time elapsed since the first unit started. Each full unit
	 * duration that elapsed time still exceeds removes one unit. With quantity 5, 10000 ms per
	 * unit and 25000 ms elapsed, the count drops to 4 and then 3. Exactly 20000 ms elapsed leaves
	 * 4, and a zero duration or a batch that has not started returns the full quantity.
	 */
	public int getRemainingCount() {
		int count = getQuantity();
		final long currentUnitDuration = calculateDuration();
		long remainingTime = TimeUtils.currentTime()
				- (getCompleteDate().getTime() - count * currentUnitDuration);
		while (currentUnitDuration > 0 && remainingTime > 0) {
			remainingTime -= currentUnitDuration;
			if (remainingTime > 0) {
				count--;
			}
		}
		return count;
	}

	@Override
	public int getTypeId() {
		return unitType;
	}

	/**
	 * Adds to the base test that remaining milliseconds exceed the speedup cost, which excludes
	 * every order that canBeHastened accepts through its cost branch.
	 */
	@Override
	public boolean isHalfway() {
		return super.isHalfway()
				&& getRemainingMillis() > getSpeedupCost();
	}
}
