/*
 * Timer row for a mission with an action button and a toggle check in the same place on the right.
 * showCheckBox switches between them, so at most one is visible after each call. refreshState maps
 * currentState either to an action icon or to the check's selection. Each timer tick writes the
 * remaining time and the completion date stored by setFinishTime into the bottom text. The label
 * layout overrides keep the label between the icon and the right half.
 */
package com.dorrefen.bk.view.items;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.util.DateTimeUtils;
import com.dorrefen.bk.util.DrawableStates;
import com.dorrefen.bk.view.ActionView;

import java.util.Date;

public class MissionView extends StateTimerItem {
	private Date orderComplete;
	private ToggleView check;

	public MissionView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		LayoutInflater.from(context).inflate(R.layout.view_mission_item, this);
		// Starts with the action visible and the check hidden until a selection state shows it.
		showCheckBox(false);
	}

	public MissionView(Context context) {
		this(context, null);
	}

	@Override
	protected void refreshState() {
		// States not listed here leave the views unchanged.
		if (currentState == DrawableStates.STATE_NOT_STARTED_YET.getValue()) {
			action = (ActionView) findViewById(R.id.action);
			action.setImageResource(R.drawable.mission);
		} else if (currentState == DrawableStates.STATE_NORMAL.getValue()) {
			action = (ActionView) findViewById(R.id.action);
			action.setImageResource(R.drawable.mission_speedup);
		} else if(currentState == DrawableStates.STATE_SPEEDEDUP.getValue()) {
			// Sped up removes the action.
			removeAction();
		} else if(currentState == DrawableStates.STATE_SELECTED.getValue()) {
			// Both selection states show the check, which hides the action, then set whether it is
			// selected.
			showCheckBox(true);
			check.setSelected(true);
		} else if(currentState == DrawableStates.STATE_UNSELECTED.getValue()) {
			showCheckBox(true);
			check.setSelected(false);
		} else if(currentState == DrawableStates.STATE_NOT_SELECTABLE.getValue()) {
			// Not selectable hides only the check; the action keeps whatever visibility it had.
			removeCheckBox();
		}
	}
	
	public void setFinishTime(Date date) {
		this.orderComplete = date;
	}
	
	/**
	 * true shows the check and hides the action, false does the reverse; either way it also
	 * refreshes the action and check fields.
	 */
	public void showCheckBox(boolean value) {
		action = (ActionView) findViewById(R.id.action);
		check = (ToggleView) findViewById(R.id.confirmation);
		if(value) {
			action.setVisibility(View.GONE);
			check.setVisibility(View.VISIBLE);
		} else {
			action.setVisibility(View.VISIBLE);
			check.setVisibility(View.GONE);
		}
	}

	public void setChangeListener(View.OnClickListener clickListener) {
		check = (ToggleView) findViewById(R.id.confirmation);
		check.setOnClickListener(clickListener);
	}
	
	public ToggleView getCheckBox() {
		check = (ToggleView) findViewById(R.id.confirmation);
		return check;
	}
	
	public void removeCheckBox() {
		check = (ToggleView) findViewById(R.id.confirmation);
		check.setVisibility(View.GONE);
	}
	
	public void addCheckBox() {
		check = (ToggleView) findViewById(R.id.confirmation);
		check.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Width 0 with RIGHT_OF the icon and LEFT_OF right_half stretches the label between them;
	 * CENTER_VERTICAL keeps a single line centred once the bottom text is GONE.
	 */
	@Override
	public void removeBottomText() {
		bottomlabel = (TextView) findViewById(R.id.bottomtext);
		bottomlabel.setVisibility(View.GONE);
		label = (TextView) findViewById(R.id.label);
		LinearLayout rightLayout = (LinearLayout) findViewById(R.id.right_half);
		icon = (ImageView )findViewById(R.id.icon);
		RelativeLayout.LayoutParams layoutParms = new RelativeLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		layoutParms.addRule(RelativeLayout.RIGHT_OF, icon.getId());
		layoutParms.addRule(RelativeLayout.LEFT_OF, rightLayout.getId());
		layoutParms.addRule(RelativeLayout.CENTER_VERTICAL);
		label.setLayoutParams(layoutParms);
	}
	
	/**
	 * Pins the label to the top between the icon and right_half so the bottom text fits below it;
	 * unlike DoubleLineTextItem's version it sets no margins.
	 */
	@Override
    protected void invalidateAndAddRulesForRelativeLayout() {
    	icon = (ImageView )findViewById(R.id.icon);
    	LinearLayout rightLayout = (LinearLayout) findViewById(R.id.right_half);
    	android.widget.RelativeLayout.LayoutParams layoutParms = new android.widget.RelativeLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
    	layoutParms.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    	layoutParms.addRule(RelativeLayout.RIGHT_OF, icon.getId());
    	layoutParms.addRule(RelativeLayout.LEFT_OF, rightLayout.getId());
    	label.setLayoutParams(layoutParms);
    }
	
	@Override
	public void onTimerTick(long millisUntilFinished, String string) {
		// Needs setFinishTime and the bottom-text view to have been set up, since both are read
		// here.
		bottomlabel.setText(string + " - " + DateTimeUtils.getDateCompleteString(context,orderComplete));
	}
	
	@Override
	public void onTimerFinished(String string) {
		// Replaces the countdown with the finish string resource.
		bottomlabel.setText(R.string.finish);
	}
}
