/*
 * A row of child views that acts as a single-choice switch: clicking any child selects it,
 * deselects the others and reports the click to the SwitchListener.
 */
package com.dorrefen.bk.ui.view.basic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class SwitchView extends LinearLayout implements View.OnClickListener {

	private SwitchListener listener;

	private LinearLayout.LayoutParams buttonLayoutParams;

	public SwitchView(final Context context, final AttributeSet attributeSet) {
		super(context, attributeSet);
		this.buttonLayoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
		this.buttonLayoutParams.weight = 1.0f;
	}

	@Override
	public void addView(final View child, final ViewGroup.LayoutParams paras) {
		super.addView(child, paras);
		// Every child added through this overload gets this view as its click listener, which is
		// how clicks reach onClick.
		child.setOnClickListener(this);
	}

	public void setOnSwitchListener(final SwitchListener l) {
		this.listener = l;
	}

	@Override
	public void onClick(final View preButton) {
		// Selection is cleared on all children before the clicked one is selected, so exactly one
		// child stays selected. The listener is called without a null check, so
		// setOnSwitchListener must run before the first click.
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(false);
		}
		preButton.setSelected(true);
		this.listener.onSwitch(preButton);
	}
}
