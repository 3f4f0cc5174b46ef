/*
 * An action view that tracks its own activated and checked states: activate and deactivate keep
 * the parent's behaviour and mirror it into the public active flag, setSelected swaps between the
 * confirmation icon and no image, and attaching a non-null click listener activates the view
 * automatically.
 */
package com.dorrefen.bk.view.items;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.view.ActionView;

public class ToggleView extends ActionView {
	
	public boolean active;
	public boolean selected = false;
	
	public ToggleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ToggleView(Context context) {
		this(context, null);
	}
	
	@Override
	public void deactivate() {
		super.deactivate();
		this.active = false;
	}
	
	@Override
	public void activate() {
		super.activate();
		this.active = true;
	}
	
	@Override
	public void setSelected(boolean select) {
		if(select) {
			this.setImageResource(R.drawable.confirmation_action_icon);
			selected = true;
		}
		else {
			this.setImageResource(0);
			selected = false;
		}
	}
	
	@Override
	public boolean isSelected() {
		return selected;
	}
	
	@Override
	public void setOnClickListener(View.OnClickListener listener) {
		super.setOnClickListener(listener);
		// A null listener leaves the current active state unchanged.
		if(listener != null) {
			this.activate();
		}
	}
}
