/*
 * An abstract icon row that adds a value text next to its label. The label and value views come
 * from the layout a subclass inflates, and each setter looks them up by id before writing text or
 * colour.
 */
package com.dorrefen.bk.view.items;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dorrefen.bk.R;

public abstract class ValueTextItem extends SimpleIconItem {

	protected TextView value;

	public ValueTextItem(Context context) {
		this(context, null);
	}

	public ValueTextItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setValueText(String value) {
		this.value = (TextView) this.findViewById(R.id.value);
		this.value.setText(value);
	}

	public void setLabel(String label, String value) {
		this.text = (TextView) this.findViewById(R.id.label);
		this.text.setText(label);
		this.value = (TextView) this.findViewById(R.id.value);
		this.value.setText(value);
	}

	public void setTextColorForValue(int color) {
		this.value = (TextView) this.findViewById(R.id.value);
		this.value.setTextColor(color);

	}

}
