/*
 * Timer row for a knowledge item. refreshState maps currentState to the action icon, and once the
 * state is finished it hides the action and shows a confirmation image. setFinishTime stores the
 * completion date and the Knowledge; each timer tick writes the remaining time and that date into
 * the bottom text and switches to the sped-up state once the remaining time drops below half of
 * the build duration. When the timer finishes, the state becomes finished.
 */
package com.dorrefen.bk.view.items;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.game.Knowledge;
import com.dorrefen.bk.util.DateTimeUtils;
import com.dorrefen.bk.util.DrawableStates;
import com.dorrefen.bk.view.ActionView;

import java.util.Date;

public class KnowledgeView extends StateTimerItem {
	
	private Knowledge knowledge;
	private Date orderComplete;

	public KnowledgeView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		LayoutInflater.from(context).inflate(R.layout.view_knowledge_item, this);
		TAG = KnowledgeView.class.getName();
	}

	public KnowledgeView(Context context) {
		this(context, null);
	}

	/**
	 * Any state other than normal, sped up or finished, for example not started, falls through to
	 * the plain research icon.
	 */
	@Override
	protected void refreshState() {
		action = (ActionView) findViewById(R.id.action);
		
		if (currentState == DrawableStates.STATE_NORMAL.getValue()) {
			action.setImageResource(R.drawable.research_speedup);
		} else if (currentState == DrawableStates.STATE_SPEEDEDUP.getValue()) {
			action.setImageResource(R.drawable.research_finish);
		} else if(currentState == DrawableStates.STATE_FINISHED.getValue()) {
			// Finished hides the action and shows the confirmation image in its place.
			removeAction();
			ImageView imageView =  ((ImageView) findViewById(R.id.confirmation)); 
			imageView.setVisibility(View.VISIBLE);
		} else  {
			action.setImageResource(R.drawable.research);
		}
	}
	
	public void setFinishTime(Date date, Knowledge knowledge) {
		this.orderComplete = date;
		this.knowledge = knowledge;
	}
	
	/**
	 * Only hides the bottom text; the label's layout rules are left as they are.
	 */
	@Override
	public void removeBottomText() {
		bottomlabel = (TextView) findViewById(R.id.bottomtext);
		bottomlabel.setVisibility(View.GONE);
	}
	
	@Override
	public void onTimerTick(long millisUntilFinished, String string) {
		// setFinishTime must have run first, since orderComplete and knowledge are read here.
		// Example: buildDuration 600 gives threshold 300; at 299999 ms left, 299999 / 1000 = 299 <
		// 300, so the state becomes sped up, and it is set again on every later tick.
		bottomlabel.setText(string + " - " + DateTimeUtils.getDateCompleteString(context, orderComplete));
		// speed-up is offered once less than half of the build duration remains
		if (millisUntilFinished / 1000 < knowledge.buildDuration/ 2) {
			setState(DrawableStates.STATE_SPEEDEDUP);
		}
	}
	

	
	@Override
	public void onTimerFinished(String string) {
		// Marks the item finished; the bottom text is not changed here.
		setState(DrawableStates.STATE_FINISHED);
	}
	
}
