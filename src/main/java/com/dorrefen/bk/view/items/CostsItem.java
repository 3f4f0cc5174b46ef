package com.dorrefen.bk.view.items;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dorrefen.bk.R;
import com.dorrefen.bk.view.CaptionImageView;

/**
 * An item which shows an array of integer-images like costs or needs
 */
public class CostsItem extends RelativeLayout {
	/**
	 * @param context the selected context
	 * @param attributes the selected attributeSet
	 */
	public CostsItem(Context context, AttributeSet attributes) {
		super(context, attributes);
		LayoutInflater.from(context).inflate(R.layout.view_costs_item, this);
	}
	
	/**
	 * @param context the selected context
	 */
	public CostsItem(Context context) {
		this(context, null);
	}
	
	/**
	 * @param icon the icon id
	 * @param value the value to display
	 */
	public void addCaptionView(int icon, String value) {
		// Looked up on every call, so this only works after the constructor has inflated
		// view_costs_item into this layout.
		LinearLayout costList = (LinearLayout) findViewById(R.id.caption_images);
		CaptionImageView costItem = new CaptionImageView(getContext());
		costItem.setLabel(value);
		costItem.setIcon(icon);
		// Each call appends one more caption view; earlier ones are never removed, so calling this
		// twice for the same cost shows it twice.
		costList.addView(costItem);
	}
}
