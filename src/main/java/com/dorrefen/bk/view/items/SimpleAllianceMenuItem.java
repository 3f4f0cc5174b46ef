/*
 * A ValueTextItem that inflates view_text_value_item into itself when built. Both constructors end
 * in the two-argument one, so every instance gets that layout once.
 */
package com.dorrefen.bk.view.items;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.dorrefen.bk.R;

public class SimpleAllianceMenuItem extends ValueTextItem {

	public SimpleAllianceMenuItem(Context context) {
		this(context, null);
	}

	public SimpleAllianceMenuItem(Context context, AttributeSet attrs) {
		super(context, attrs);
    	LayoutInflater inf = LayoutInflater.from(context);
    	inf.inflate(R.layout.view_text_value_item, this);
	}

}
