/*
 * Shows a description text: the constructor inflates view_description into this item, and setLabel
 * writes the given text into that layout's description_text view.
 */
package com.dorrefen.bk.view.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.dorrefen.bk.R;

/**
 * Item showing a description text
 */
public class DescriptionView extends SimpleTextItem {
	
	public DescriptionView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.view_description, this);
	}

	/**
	 * Looks up description_text on each call, so it only works after the constructor has inflated
	 * view_description.
	 */
	@Override
	public void setLabel(String text) {
		TextView label = (TextView)findViewById(R.id.description_text);
		label.setText(text);
	}


}
