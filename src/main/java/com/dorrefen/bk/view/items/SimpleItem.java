package com.dorrefen.bk.view.items;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.dorrefen.bk.R;

/**
 * This is the fundamental view item.
 * <p>
 * Each structured kind of item, should inherit from this class.
 * 
 */

public class SimpleItem extends RelativeLayout {

	public SimpleItem(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Every item is guaranteed the minimum height set in the dimension resource.
		setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.item_min_height));
	}

	public SimpleItem(Context context) {
		this(context, null);
	}
}
