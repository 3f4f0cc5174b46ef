/*
 * A value-text row that inflates the icon, text, value and arrow layout into itself; labels and
 * values are then set through the inherited ValueTextItem methods.
 */
package com.dorrefen.bk.view.items;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.dorrefen.bk.R;

public class UnitItem extends ValueTextItem {
	
	public UnitItem(Context context) {
		this(context, null);
	}

	public UnitItem(Context context, AttributeSet attrs) {
		super(context,attrs);
	    LayoutInflater.from(context).inflate(R.layout.view_icon_text_value_arrow_item, this);
	}

}
