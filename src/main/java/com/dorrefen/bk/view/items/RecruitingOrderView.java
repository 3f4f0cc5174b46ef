/*
 * Shows a countdown for a unit recruiting order. setOrder must be called before the first tick,
 * because onTimerTick reads the order, the per-unit build time and the queued count. Each tick
 * splits the remaining time into the unit being built and the whole queue, and moves the action
 * icon to the speed-up state once little time is left.
 */
package com.dorrefen.bk.view.items;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.UnitOrder;
import com.dorrefen.bk.util.DrawableStates;
import com.dorrefen.bk.util.StringUtils;
import com.dorrefen.bk.view.ActionView;

/**
 * Element showing the status of a pending order
 */

public class RecruitingOrderView extends StateTimerItem {

	private UnitOrder order;
	private long builtTimePerUnit;

	/**
	 * amount of units still queued after the one currently being built
	 */
	private int count;

	public RecruitingOrderView(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inf = LayoutInflater.from(context);
		inf.inflate(R.layout.view_recruit_order, this);
	}

	public RecruitingOrderView(Context context) {
		this(context, null);
	}

	/**
	 * Picks the action icon from currentState: the speed-up icon in the normal state, the finish
	 * icon once sped up, and the plain recruit icon in any other state.
	 */
	protected void refreshState() {
		action = (ActionView) findViewById(R.id.action);
		if (this.currentState == DrawableStates.STATE_NORMAL.getValue())
			action.setImageResource(R.drawable.recruit_speedup);
		else if (this.currentState == DrawableStates.STATE_SPEEDEDUP.getValue())
			action.setImageResource(R.drawable.recruit_finish);
		else
			action.setImageResource(R.drawable.recruit);
	}

	/**
	 * set the order to be displayed
	 * 
	 * @param order
	 */
	public void setOrder(UnitOrder order) {
		this.order = order;
		// Scales the per-unit seconds by the duration factor and converts to milliseconds, to
		// match the tick durations. Example: 60 s with factor 1.0 gives 60000.
		this.builtTimePerUnit = Math.round(order.durationPerUnitInSeconds * order.durationFactor * 1000);
		this.count = order.orderAmount - 1;
	}

	@Override
	public void onTimerTick(long duration, String durationString) {
		// The remaining time less the time booked for the queued units is the time left on the
		// current unit. Example: 125000 ms left with count 2 at 60000 each gives 5000.
		long firstUnit = Math.round(duration - (count * builtTimePerUnit));

		// When the current unit is done, one fewer unit is queued. At 120000 ms, count drops to 1
		// and firstUnit becomes 60000. This runs at most once per tick.
		if (firstUnit <= 0 && count > 0) {
			count--;
			firstUnit = Math.round(duration - count * builtTimePerUnit);
		}
		String left = StringUtils.formatMillis(firstUnit);

		if (order.orderAmount > 1) {
			String leftAll = StringUtils.formatMillis(duration);
			bottomlabel.setText(context.getString(unformattedStringId, left, count + 1, leftAll));

		} else {
			bottomlabel.setText(left);
		}
		if (getState() == DrawableStates.STATE_NORMAL.getValue()) {
			// Compares remaining seconds with half of the unseaved per-unit seconds times the
			// queued count. When count is 0 the bound is 0, so the state never changes.
			if ((duration / 1000) < (order.durationPerUnitInSeconds * (count)) / 2) {
				this.setState(DrawableStates.STATE_SPEEDEDUP);

			}
		}
	}

	@Override
	public void onTimerFinished(String durationString) {
		bottomlabel.setText(R.string.finish);
	}
}
