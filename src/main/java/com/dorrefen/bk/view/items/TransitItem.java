/*
 * A timer row for something in transit: it inflates an icon, text, bottom-text and icon layout
 * with a clickable arrow on the right. On each tick of the inherited timer it writes the remaining
 * time followed by the date stored through setCompleteDate into the bottom label, and when the
 * timer finishes only the final time string is shown.
 */
package com.dorrefen.bk.view.items;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.util.DateTimeUtils;

import java.util.Date;

public class TransitItem extends StateTimerItem {
	
	private Date completeDate;
	
	public TransitItem(Context context) {
		this(context, null);
	}

	public TransitItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_icon_text_bottomtext_icon, this);
		
		ImageView arrowIcon = (ImageView) this.findViewById(R.id.right_icon);
		arrowIcon.setImageResource(R.drawable.clickable_arrow);
	}
	
	public void removeArrow(){
		ImageView arrowIcon = (ImageView) this.findViewById(R.id.right_icon);
		arrowIcon.setVisibility(View.GONE);
	}

	@Override
	protected void refreshState() {
		//do nothing
	}
	
	public void setRightIcon(int iconId) {
		ImageView rightIcon = (ImageView) this.findViewById(R.id.right_icon);
		rightIcon.setImageResource(iconId);
	}
	
	public void setCompleteDate(Date date) {
		completeDate = date;
	}

	@Override
	public void onTimerTick(long tickTimeInMs, String timeString) {
		// For example, a time string of 01:20:00 yields "01:20:00 - " followed by the formatted
		// completion date.
		bottomlabel.setText(new StringBuilder(String.valueOf(timeString)).append(" - ").append(DateTimeUtils.getDateCompleteString(context, completeDate)).toString());
	}

	@Override
	public void onTimerFinished(String timeString) {
		bottomlabel.setText(timeString);
	}

}
