package com.dorrefen.bk.view.items;

import com.dorrefen.bk.model.Session;
import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;

import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.BkCountDownTimer;

import java.util.Date;

/**
 * This item and its inherited classes describe subtypes of the {@link StateItem} but also
 * of the {@link DoubleLineTextWithActionItem} which will be modified during a time dependent
 * process.
 * <p>
 * The process is represented with a {@link CountDownTimer} which counts down mainly
 * durations which are described with time labels, e.g. "30:15" etc.
 * 
 */

public abstract class StateTimerItem extends StateItem {

	protected CountDownTimer timer;
	protected Date orderComplete;
	private BkCountDownTimer ct;
	private BkActivity activity;
	public String TAG = StateTimerItem.class.getName();

	public StateTimerItem(Context context) {
		super(context);
	}

	public StateTimerItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	
	/**
	 * countdowntimer needs to modify the gui
	 * this has to be done in the GUI thread
	 * @param activity
	 * @param end the end of the countdownometer
	 */
	public void startCounter(BkActivity activity, Date end) {
		this.activity = activity;
		// startCounter must run before any tick, because onTick and onFinished post to this
		// activity.
		ct = new BkCountDownTimer(end, this);
		Session.current.registerCountdownTimer(ct);
	}
	
	public void stopTimer() {
		// stopTimer does nothing if the counter was never started. It leaves ct set, so calling it
		// again deregisters it again.
		if(ct != null && activity != null) {
			Session.current.deregisterCountDownTimer(ct);
		}
	}
	
	public abstract void onTimerTick(final long duration, final String durationString);

	public void onTick(final long duration, final String durationString) {
		// Ticks can come from a non-UI thread, so they are posted to the UI thread before touching
		// views.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				onTimerTick(duration, durationString);		
			}
		});
	}
	
	public abstract void onTimerFinished(final String durationString);
	
	public void onFinished(final String durationString) {
		activity.runOnUiThread(new Runnable() {			
			public void run() {
				onTimerFinished(durationString);
			}
		});
	}
}
