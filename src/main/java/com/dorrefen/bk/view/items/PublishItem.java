package com.dorrefen.bk.view.items;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.dorrefen.bk.R;

/**
 * Simple text item with a check icon showing the published state
 */
public class PublishItem extends SimpleTextItem {

	/**
	 * @param context the selected context
	 * @param attributes the selected attributeset
	 */
	public PublishItem(Context context, AttributeSet attributes) {
		super(context, attributes);
		LayoutInflater.from(context).inflate(R.layout.view_text_arrow, this);
		
	}
	
	/**
	 * @param context the selected context
	 */
	public PublishItem(Context context) {
		this(context, null);
	}
	
	/**
	 * publish (draw an checkicon)
	 * @param configurePublished published state
	 */
	public void setPublished(boolean configurePublished) {
		// false clears the image instead of hiding the view, so the row keeps its width.
		if (configurePublished) ((ImageView) findViewById(R.id.arrow)).setImageResource(R.drawable.confirmation_icon);
		else makeRightIconInvisible();
	}
	
	/**
	 * remove the icon on the right side
	 */
	public void makeRightIconInvisible() {
		((ImageView) findViewById(R.id.arrow)).setImageBitmap(null);
	}
	


}
