package com.dorrefen.bk.view.items;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.dorrefen.bk.R;

/**
 * This item represents the required knowledge of a building or research.
 * <p>
 * This item is subclassed in order to give this item a more unique color if something is missing.
 */

public class RequiredKnowledgeView extends ValueTextItem {

	public RequiredKnowledgeView(Context context) {
		this(context, null);
	}

	public RequiredKnowledgeView(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inf = LayoutInflater.from(context);
		inf.inflate(R.layout.view_icon_text_text_item, this);

	}

	/**
	 * Colors the label red.
	 */
	public void markLabelAsWarning() {
		// The label is looked up again on every call, so this works regardless of whether setLabel
		// has run.
		text = (TextView) findViewById(R.id.label);
		text.setTextColor(getResources().getColor(R.color.red));
	}

	/**
	 * Show the name of the technology
	 * 
	 * @param name
	 */
	public void setKnowledgeName(String name) {
		// The view is looked up again on every call, so the field never holds a stale reference.
		value = (TextView) findViewById(R.id.value);
		value.setText(name);
	}
}
