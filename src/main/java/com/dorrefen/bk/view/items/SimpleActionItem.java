package com.dorrefen.bk.view.items;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.view.ActionView;

/**
 * This item shows in the front a textial information and on the right an {@link ActionView}.
 * <p>
 * To note, this class implements no activity for the action view. You can/must define this
 * behaviour from outside with
 * {@link #setActionListener(android.view.View.OnClickListener)}.
 * 
 */

public class SimpleActionItem extends SimpleTextItem {

	protected ActionView action;

	public SimpleActionItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SimpleActionItem(Context context) {
		this(context, null);
	}

	public void removeAction() {
		// Every action method fetches the view again, so they can be used in any order after
		// inflation.
		action = (ActionView) findViewById(R.id.action);
		action.setVisibility(View.GONE);
	}
    
    public void addAction() {
        action = (ActionView) findViewById(R.id.action);
        action.setVisibility(View.VISIBLE);
    }
	
    public void disableAction() {
        action = (ActionView) findViewById(R.id.action);
        action.deactivate();
    }
    
    public void enableAction() {
        action = (ActionView) findViewById(R.id.action);
        action.activate();
    }

	/**
	 * Sets the icon of the action view.
	 * 
	 * @param drawableId
	 *            The id of the icon resource which should be shown.
	 */
	public void setActionIcon(int drawableId) {
		action = (ActionView) findViewById(R.id.action);
		action.setImageResource(drawableId);
	}

	/**
	 * Returns the action view.
	 * 
	 * @return
	 */
	public ActionView getActionView() {
		// This returns null until some other method has looked up the action view.
		return action;
	}
	
	/**
     * Sets the event listener of the action view.
     * 
     * @param listener
     *            The event listener of the action view.
     */
    public void setActionListener(OnClickListener listener) {
        action = (ActionView) findViewById(R.id.action);
        action.setOnClickListener(listener);
    }

}
