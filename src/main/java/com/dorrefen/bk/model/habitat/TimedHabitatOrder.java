package com.dorrefen.bk.model.habitat;

import com.dorrefen.bk.model.BkDeviceDate;

import model.Identifiable;
import app.pelnefen.BuildingTargetBase;
import app.util.TimeUtils;

/**
 * Base for orders which complete at a given time. Subclasses provide the
 * type of the order via {@link #getTypeId()}.
 */
public abstract class TimedHabitatOrder implements Identifiable {

	/**
	 * Server id of the order; null until loadFrom has read a BuildingTargetBase.
	 */
	private String mId;

	/** Completion time of the order. */
	private BkDeviceDate mComplete;

	/**
	 * Fraction of the duration as read from the source; isHalfway treats anything above 0.5 as
	 * past the midpoint.
	 */
	protected double durationFactor;

	/** Full duration in seconds. */
	private int mDurationInSeconds;

	/**
	 * Type id of the order, defined by the subclass.
	 */
	public abstract int getTypeId();

	public boolean isHalfway() {
		return durationFactor > 0.5;
	}

	public BkDeviceDate getCompleteDate() {
		return mComplete;
	}

	public double getDurationFactor() {
		return durationFactor;
	}

	public int getDurationInSeconds() {
		return mDurationInSeconds;
	}

	/** Half of the duration, in milliseconds. */
	protected long getHalfDurationMillis() {
		// Widened to long before multiplying so large durations cannot overflow int; for example,
		// 7200 seconds gives 3,600,000.
		return ((long) getDurationInSeconds()) * 500L;
	}

	public String getId() {
		return mId;
	}

	/**
	 * Time left until {@link #getCompleteDate()}.
	 */
	public long getRemainingMillis() {
		return TimeUtils.timeUntil(getCompleteDate());
	}

	/**
	 * Only a BuildingTargetBase fills the fields; any other source leaves them unchanged. A null
	 * complete time keeps the previous completion date.
	 */
	public void loadFrom(Identifiable source) {
		if (source instanceof BuildingTargetBase) {
			final BuildingTargetBase frame = (BuildingTargetBase) source;
			if (frame.complete != null) {
				mComplete = BkDeviceDate.create(frame.complete.getTime(), frame.model);
			}
			this.durationFactor = frame.durationFactor;
			this.mDurationInSeconds = frame.durationInSeconds;
			this.mId = frame.id;
		}
	}
}
