package com.dorrefen.bk.ext;

import android.util.Log;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 
 * A very simple scheduler offering the capability of registering {@link Tickreceiver}
 *
 */
public class BkExecutor {
	
	/**
	 * Receivers are called on the executor's single worker thread, not the UI thread.
	 */
	public static interface Tickreceiver {
		public void tick();
	}
	
	private static final String TAG = BkExecutor.class.getName(); 
	
	private static final int POOL_SIZE = 1;
	private static final long INITIAL_DELAY = 1;
	private static final long TICK_SECS = 1;
	
	private ScheduledExecutorService executor;
	/**
	 * The set drops duplicate registrations. The tick thread iterates a snapshot, so callers may
	 * register or unregister meanwhile.
	 */
	private final Collection<Tickreceiver> tickReceivers = new CopyOnWriteArraySet<Tickreceiver>();

	/**
	 * Start the executor.
	 */
	public void start() {
		executor = new ScheduledThreadPoolExecutor(POOL_SIZE);
		// Fixed delay means a slow tick pushes the next one back, so ticks come at most once per
		// second.
		executor.scheduleWithFixedDelay(new Runnable() {
			@Override
			public void run() {
				for (Tickreceiver receiver:tickReceivers) {
					try {
						receiver.tick();
					} catch (RuntimeException e) {
						Log.e(TAG, "RuntimeException thrown on TickReceiver " + receiver);
						Log.e(TAG, Log.getStackTraceString(e));
					}
				}
			}
		}, INITIAL_DELAY, TICK_SECS, TimeUnit.SECONDS);
	}
	
	/**
	 * Stop the executor.
	 */
	public void stop() {
		// Needs start() first, or executor is null. After stopping, start() builds a new executor.
		executor.shutdownNow();
	}
	
	/**
	 * Register a {@link Tickreceiver} to receive ticks once per second.
	 */
	public void register(Tickreceiver receiver) {
		tickReceivers.add(receiver);
	}
	
	/**
	 * Unregister a {@link Tickreceiver}.
	 */
	public void unregister(Tickreceiver receiver) {
		tickReceivers.remove(receiver);
	}
}
