/*
 * Icon-text-arrow row that can be marked as chosen: select puts a confirmation icon in the arrow
 * slot, and removeRightIcon takes that slot out of the layout.
 */
package com.dorrefen.bk.view.items;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrefen.bk.R;

public class DiplomacySelectItem extends SimpleIconItem {
	protected TextView value;

	public DiplomacySelectItem(Context context) {
		this(context, null);
	}

	public DiplomacySelectItem(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		LayoutInflater.from(context).inflate(R.layout.view_icon_text_arrow_item, this);
	}
	
	/**
	 * Sets VISIBLE as well as the image, so calling it after removeRightIcon brings the slot back.
	 */
	public void select() {
		ImageView arrow = (ImageView) findViewById(R.id.arrow);
		arrow.setImageResource(R.drawable.confirmation_icon);
		arrow.setVisibility(View.VISIBLE);
	}
	/**
	 * GONE rather than an empty image, so the arrow no longer takes up space.
	 */
	public void removeRightIcon() {
		ImageView arrow = (ImageView) findViewById(R.id.arrow);
		arrow.setVisibility(View.GONE);
	}
}
