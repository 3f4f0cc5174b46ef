/*
 * Schedules one pending session update and any number of timed listener callbacks on a main-looper
 * Handler. When an update fires, it clears itself as pending and passes the listener's work to a
 * single-thread executor, so updates run one after another off the main thread. Timer callbacks
 * run on the main thread and reach onStart only while their listener is still registered. This
 * object's monitor guards all shared state.
 */
package com.dorrefen.bk.model;

import android.os.Handler;
import android.os.Looper;

import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.engine.net.NetworkException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.support.LifecycleListener;
import app.util.AppLogger;
import app.util.TimeUtils;

/**
 * Runs the session's background updates at the times the session schedules, and tells timer
 * listeners when their time has come (e.g. when the next transit arrives).
 */
public class SessionTickReceiver {

    private static final String TAG = SessionTickReceiver.class.getSimpleName();

    /** Performs one session update; runs off the main thread. */
    public interface OnUpdateListener {
        void onUpdate(Map notifications) throws NetworkException;
    }

    public enum TimerTickListenerAction {
        ADD, REMOVE
    }

    private final OnUpdateListener updateListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Posted timer runnables, kept so cancel can take them off the handler.
     */
    private final List<Runnable> timers = new ArrayList<>();
    private final List<LifecycleListener> timerListeners = new ArrayList<>();
    /**
     * The one update waiting on the handler; null once it has fired or been cancelled.
     */
    private Runnable pendingUpdate;

    public SessionTickReceiver(OnUpdateListener listener, BkActivity activity) {
        this.updateListener = listener;
    }

    /**
     * Milliseconds until the device time, never negative; a time 2000 ms in the past gives 0 and
     * posts at once.
     */
    private static long delayUntil(long deviceTime) {
        return Math.max(0L, deviceTime - TimeUtils.currentTime());
    }

    /** An update at the device time. A later call replaces an update not yet run. */
    public synchronized void schedule(long when) {
        scheduleUpdate(when, null);
    }

    public synchronized void scheduleUpdate(long when, final Map notifications) {
        // Dropping the earlier runnable is what makes a later call replace it.
        if (pendingUpdate != null) {
            handler.removeCallbacks(pendingUpdate);
        }
        pendingUpdate = new Runnable() {
            @Override
            public void run() {
                synchronized (SessionTickReceiver.this) {
                    // Clears the field only if no newer update replaced this one in the meantime.
                    if (pendingUpdate == this) {
                        pendingUpdate = null;
                    }
                }
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Logs and swallows every exception, NetworkException included, so the
                        // worker thread keeps running later updates.
                        try {
                            updateListener.onUpdate(notifications);
                        } catch (Exception e) {
                            AppLogger.logError(TAG, "background update failed", e);
                        }
                    }
                });
            }
        };
        handler.postDelayed(pendingUpdate, delayUntil(when));
    }

    /** Adds a listener that is told at the time, or removes it (and its pending calls). */
    public synchronized void updateListener(TimerTickListenerAction action, final LifecycleListener listener, long when) {
        if (action == TimerTickListenerAction.REMOVE) {
            // onStop goes only to a listener that was registered; its posted timers stay on the
            // handler but do nothing when they fire unless it is added again.
            if (timerListeners.remove(listener)) {
                listener.onStop();
            }
            return;
        }
        // A listener is kept once, but every ADD posts its own timer, so it may get onStart
        // several times.
        if (!timerListeners.contains(listener)) {
            timerListeners.add(listener);
        }
        Runnable timer = new Runnable() {
            @Override
            public void run() {
                synchronized (SessionTickReceiver.this) {
                    // Removes the timer under the lock, then calls onStart outside it so the
                    // callback can call back into this object.
                    timers.remove(this);
                    if (!timerListeners.contains(listener)) {
                        return;
                    }
                }
                listener.onStart();
            }
        };
        timers.add(timer);
        handler.postDelayed(timer, delayUntil(when));
    }

    /** Drops the pending update and timer calls. */
    public synchronized void cancel() {
        // Listeners stay registered; an update already handed to the executor still runs.
        if (pendingUpdate != null) {
            handler.removeCallbacks(pendingUpdate);
            pendingUpdate = null;
        }
        for (Runnable timer : timers) {
            handler.removeCallbacks(timer);
        }
        timers.clear();
    }

    /** Forgets the timer listeners, telling each it was cancelled. */
    public synchronized void reset() {
        // Posted timers stay, but they return early when they fire because their listener is gone.
        for (LifecycleListener listener : timerListeners) {
            listener.onStop();
        }
        timerListeners.clear();
    }
}
