/*
 * Row view on SimpleIconItem that only inflates the icon-text-arrow layout into itself and adds no
 * methods of its own.
 */
package com.dorrefen.bk.view.items;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.dorrefen.bk.R;

public class DiplomacyItem extends SimpleIconItem {
	protected TextView value;

	public DiplomacyItem(Context context) {
		this(context, null);
	}

	public DiplomacyItem(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		LayoutInflater.from(context).inflate(R.layout.view_icon_text_arrow_item, this);

	}
	
	
}
