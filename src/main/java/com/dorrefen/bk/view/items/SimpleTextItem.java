package com.dorrefen.bk.view.items;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dorrefen.bk.R;

/**
 * This view item is a simple view item showing a label.
 * 
 */

public class SimpleTextItem extends SimpleItem {

	protected TextView text;

	public SimpleTextItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SimpleTextItem(Context context) {
		this(context, null);
	}

	/**
	 * Set the label.
	 * 
	 * @param string
	 *            The label as string expression.
	 */
	public void setLabel(String string) {
		// The label is resolved again each time, so the layout must contain the label id.
		text = (TextView) findViewById(R.id.label);
		text.setText(string);
	}
	
	/**
	 * Don't line break but cut the text at the end
	 */
	public void cutLabel() {
	    // This only sets ellipsizing. Whether the text actually stays on one line depends on the
	    // layout.
	    text = (TextView) findViewById(R.id.label);
	    text.setEllipsize(TextUtils.TruncateAt.END);
	}

	/**
	 * Set the label.
	 * 
	 * @param stringResource
	 *            The id of the string resource which is shown as label.
	 */
	public void setLabel(int stringResource) {
		text = (TextView) findViewById(R.id.label);
		text.setText(stringResource);
	}

}
