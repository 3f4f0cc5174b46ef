/*
 * Value-text row with icons on both sides of a label. Clearing the right image or hiding the left
 * icon also calls centerText, which stretches the label and centres its text. A click listener can
 * be attached to the right icon.
 */
package com.dorrefen.bk.view.items;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrefen.bk.R;

public class IconTextIconItem extends ValueTextItem {

	public IconTextIconItem(Context context) {
		this(context, null);
	}

	public IconTextIconItem(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		LayoutInflater.from(context).inflate(R.layout.view_icon_text_icon_item, this);
	}
	
	/**
	 * The image is cleared but the view stays VISIBLE; centerText then centres the label text.
	 */
	public void removeRightIcon() {
		((ImageView) findViewById(R.id.right_icon)).setImageBitmap(null);
		centerText();
	}
	
	public void setRightIcon(int resourceId) {
		((ImageView) findViewById(R.id.right_icon)).setImageResource(resourceId);
	}

	/**
	 * Same clearing as removeRightIcon but leaves the label's gravity and width unchanged.
	 */
	public void makeRightIconInvisible() {
		((ImageView) findViewById(R.id.right_icon)).setImageBitmap(null);
	}
	
	public void makeLeftIconInvisible() {
		((ImageView) findViewById(R.id.icon)).setVisibility(View.GONE);
		centerText();
	}
	
	/**
	 * Centres the text within the label and sets its width to FILL_PARENT so it spans the
	 * available room; the cast needs the label's parent to be a RelativeLayout.
	 */
	public void centerText() {
		TextView tLabel = (TextView) findViewById(R.id.label);
		tLabel.setGravity(android.view.Gravity.CENTER_HORIZONTAL);

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tLabel.getLayoutParams();
		lp.width = RelativeLayout.LayoutParams.FILL_PARENT;
	    tLabel.setLayoutParams(lp);		
	}
	
	public void setRightIconClickListener(View.OnClickListener l) {
		ImageView ico = (ImageView) findViewById(R.id.right_icon);
		ico.setOnClickListener(l);
	}
}
