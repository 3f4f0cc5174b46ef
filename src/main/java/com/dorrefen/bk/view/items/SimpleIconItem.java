package com.dorrefen.bk.view.items;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.dorrefen.bk.R;

/**
 * Icon text item.
 * <p>
 * This item is shows an icon and a text. The icon can be shown and hidden with
 * {@link #setIcon(int)} and {@link #removeIcon()}.
 */
public class SimpleIconItem extends SimpleTextItem {

	protected ImageView image;
	
	public SimpleIconItem(Context context) {
		this(context, null);
	}

	/**
	 * Subclasses must inflate a layout that contains the icon and label ids.
	 */
	public SimpleIconItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Sets a new image
	 * 
	 * @param iconid
	 *            Android id of the icon
	 */
	public void setIcon(int iconid) {
		image = (ImageView) findViewById(R.id.icon);
		image.setVisibility(View.VISIBLE);
		image.setImageResource(iconid);
	}
	
	public void removeIcon() {
	    image = (ImageView) findViewById(R.id.icon);
	    image.setVisibility(View.GONE);
	    // Hiding the icon with GONE changes the layout, so the view is redrawn.
	    invalidate();
	}
	
}
