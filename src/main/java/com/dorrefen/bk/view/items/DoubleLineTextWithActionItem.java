package com.dorrefen.bk.view.items;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.view.ActionView;

/**
 * class for a text item representing an action-button on the right side.
 */
public class DoubleLineTextWithActionItem extends DoubleLineTextItem {
	
	protected ActionView action;
	
	/**
	 * @param context the selected context
	 * @param attributeSet the selected attributes
	 */
	public DoubleLineTextWithActionItem(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	/**
	 * @param context the selected context
	 */
	public DoubleLineTextWithActionItem(Context context) {
		this(context, null);
	}

	/**
	 * remove the actionbutton
	 */
	public void removeAction() {
		// Each action method looks the view up again, so the layout a subclass inflates must
		// contain an ActionView with the id action.
		action = (ActionView) findViewById(R.id.action);
		// GONE removes the button from the layout; addAction() makes it visible again.
		action.setVisibility(View.GONE);
	}
	
	
	/**
	 * gray and unclickable the action item
	 */
	public void disableAction() {
		action = (ActionView) findViewById(R.id.action);
		// This only deactivates the button; it stays visible and keeps its listener.
		action.deactivate();
	}
	
	/**
	 * add the action item
	 */
	public void addAction() {
		action = (ActionView) findViewById(R.id.action);
		action.setVisibility(View.VISIBLE);
	}
	
	/**
	 * enable the action item
	 */
	public void enableAction() {
		action = (ActionView) findViewById(R.id.action);
		action.activate();
	}
	
	/**
	 * set a new icon
	 * @param iconResId the resource-id of the selected icon
	 */
	public void setActionIcon(int iconResId) {
		action = (ActionView) findViewById(R.id.action);
		action.setImageResource(iconResId);
	}
	
	/**
	 * set a new listener for the action button
	 * @param clickListener the click listener to bind
	 */
	public void setActionListener(View.OnClickListener clickListener) {
		action = (ActionView) findViewById(R.id.action);
		action.setOnClickListener(clickListener);
	}
	
}
