package com.dorrefen.bk.view.items;

import android.content.Context;
import android.util.AttributeSet;

import com.dorrefen.bk.util.DrawableStates;

/**
 * This item and its inherited classes describe subtypes of the {@link DoubleLineTextWithActionItem}
 * which will change the icon of the action area due to the change of the state.
 * 
 */
public abstract class StateItem extends DoubleLineTextWithActionItem {

	public int currentState;
	protected final Context context;
	protected Integer unformattedStringId;

	public StateItem(Context context) {
		this(context, null);
	}

	public StateItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	protected abstract void refreshState();

	/**
	 * change the state to show here
	 * 
	 * @param state
	 *            the new state
	 */
	public void setState(DrawableStates state) {
		this.currentState = state.getValue();
		// Subclasses update their action icon in refreshState, so they need the view already
		// inflated before setState is called.
		refreshState();
	}

	/**
	 * @return the state of this item
	 */
	public int getState() {
		return this.currentState;
	}

	/**
	 * set the unformatted stringid
	 * 
	 * @param stringid
	 */
	public void setLabelUnformattedStringId(Integer stringid) {
		// The string resource id is used by timer subclasses as a format for their bottom label.
		this.unformattedStringId = stringid;
	}
}
