/*
 * Final value-text row that only inflates the icon-text-bottomtext-icon layout into itself and
 * adds no behaviour of its own.
 */
package com.dorrefen.bk.view.items;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.dorrefen.bk.R;

public final class MapHabitatLinkView extends ValueTextItem {
	
	public MapHabitatLinkView(Context context) {
		this(context, null);
	}

	public MapHabitatLinkView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		LayoutInflater.from(context).inflate(R.layout.view_icon_text_bottomtext_icon, this);
	}


}
