/*
 * A SimpleTextItem whose content comes from view_simple_text_item, inflated into the item during
 * construction. The one-argument constructor passes null attributes on, so both paths inflate the
 * layout exactly once.
 */
package com.dorrefen.bk.view.items;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.dorrefen.bk.R;

/**
 * Like {@link SimpleTextItem}.
 */
public class SimpleButtonItem extends SimpleTextItem {

	public SimpleButtonItem(Context context) {
		this(context, null);
	}

	public SimpleButtonItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		
        LayoutInflater inf = LayoutInflater.from(context);        
        inf.inflate(R.layout.view_simple_text_item, this);
    }	
}
