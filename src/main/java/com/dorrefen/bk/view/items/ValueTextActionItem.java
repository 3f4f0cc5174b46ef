/*
 * A value-text row with an action button whose icon starts as the capacity-full drawable. Each
 * method looks the button up again by id and stores it in the action field before hiding, showing,
 * activating, deactivating or restyling it. As a result, removeAction and addAction toggle
 * visibility, while disableAction and enableAction toggle the active state independently.
 */
package com.dorrefen.bk.view.items;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.view.ActionView;

public final class ValueTextActionItem extends ValueTextItem{
	
	private ActionView action;
	
	
	public ValueTextActionItem(Context context) {
		this(context, null);
	}

	public ValueTextActionItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(
				R.layout.view_icon_text_value_action_item, this);
		action = (ActionView) this.findViewById(R.id.action);
		action.setImageResource(R.drawable.capacity_full);
	}
	
	public void removeAction(){
		action = (ActionView) this.findViewById(R.id.action);
		// GONE releases the button's space in the row until addAction makes it visible again.
		action.setVisibility(View.GONE);
	}
	
	public void disableAction(){
		action = (ActionView) this.findViewById(R.id.action);
		action.deactivate();
	}
	
	public void addAction(){
		action = (ActionView) this.findViewById(R.id.action);
		action.setVisibility(View.VISIBLE);
	}
	
	public void enableAction(){
		action = (ActionView) this.findViewById(R.id.action);
		action.activate();
	}
	
	public void setActionIcon(int iconResId) {
		action = (ActionView) this.findViewById(R.id.action);
		action.setImageResource(iconResId);
	}
	
	public void setActionListener(OnClickListener clickListener) {
		action = (ActionView) this.findViewById(R.id.action);
		action.setOnClickListener(clickListener);
	}
	
	
	

	

}
