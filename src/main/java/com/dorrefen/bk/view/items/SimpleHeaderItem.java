/*
 * A header built on SimpleIconItem that inflates view_simple_header_item into itself on
 * construction. The inherited icon and label setters then look up their views by id inside this
 * inflated content.
 */
package com.dorrefen.bk.view.items;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.dorrefen.bk.R;

/**
 * A simple header element showing an icon and a text.
 *
 */
public class SimpleHeaderItem extends SimpleIconItem {

	public SimpleHeaderItem(Context context) {
		this(context, null);
	}

	public SimpleHeaderItem(Context context, AttributeSet attrs) {
		super(context, attrs);
				
        LayoutInflater inf = LayoutInflater.from(context);
        inf.inflate(R.layout.view_simple_header_item, this);
	}

}
