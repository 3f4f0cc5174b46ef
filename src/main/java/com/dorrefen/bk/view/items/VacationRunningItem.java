/*
 * A timer row for a running vacation: it inflates the vacation layout and, on each tick of the
 * inherited timer, shows the time string followed by the formatted date set through
 * setVacationDate. The info image on the right can take a custom icon and click listener.
 * refreshState does nothing, and a finished timer leaves only the final time string in the bottom
 * label.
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

public class VacationRunningItem extends StateTimerItem {
	private Date vacationStartDate;

	public VacationRunningItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_vacation, this);
	}

	public VacationRunningItem(Context context) {
		this(context, null);
	}

	@Override
	protected void refreshState() {
		// do nothing
	}

	public void setVacationDate(Date date) {
		vacationStartDate = date;
	}

	public void setRightIcon(int iconId) {
		ImageView rightIcon = (ImageView) this.findViewById(R.id.info);
		rightIcon.setImageResource(iconId);
	}
	
	public void setRightIconClickListener(View.OnClickListener l) {
		ImageView ico = (ImageView) this.findViewById(R.id.info);
		ico.setOnClickListener(l);
	}

	@Override
	public void onTimerTick(long tickTimeInMs, String timeString) {
		bottomlabel.setText(new StringBuilder(String.valueOf(timeString)).append(" - ").append(DateTimeUtils.getDateCompleteString(context, vacationStartDate)).toString());
	}

	@Override
	public void onTimerFinished(String timeString) {
		bottomlabel.setText(timeString);

	}

}
