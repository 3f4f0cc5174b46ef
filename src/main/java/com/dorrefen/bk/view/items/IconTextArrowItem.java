/*
 * Icon-text-arrow row on SimpleIconItem whose only extra is a way to blank the arrow image on the
 * right.
 */
package com.dorrefen.bk.view.items;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrefen.bk.R;

public class IconTextArrowItem extends SimpleIconItem {
	protected TextView value;

	public IconTextArrowItem(Context context) {
		this(context, null);
	}

	public IconTextArrowItem(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		LayoutInflater.from(context).inflate(R.layout.view_icon_text_arrow_item, this);
	}
	
	/**
	 * Only clears the drawn image; the arrow view stays VISIBLE and keeps its place in the layout.
	 */
	public void makeRightIconInvisible() {
		((ImageView) findViewById(R.id.arrow)).setImageBitmap(null);
	}
	
	
}
