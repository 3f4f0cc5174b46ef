package app.support;

import app.util.AppLogger;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class TickScheduler {
    /**
     * A single-thread pool, so ticks never run concurrently with each other.
     */
    private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);

    private ScheduledFuture scheduledTask;

    private TickReceiver receiver;

    /**
     * Removes the listener set with {@link #setReceiver(TickReceiver)}.
     */
    public void clearReceiver() {
        receiver = null;
    }

    /**
     * Sets the receiver that is notified on each tick.
     *
     * @param receiver The {@code TickReceiver} which should receive
     *                 updates.
     * @see #clearReceiver()
     */
    public void setReceiver(TickReceiver receiver) {
        this.receiver = receiver;
    }

    public void start() {
        Runnable ticker = new Runnable() {
            @Override
            public void run() {
                // The receiver is read once into a local so a concurrent clearReceiver cannot null
                // it between the check and the call.
                TickReceiver res = receiver;

                if (res != null) {
                    // A RuntimeException is caught and logged, because an escaping exception would
                    // cancel all later runs of a fixed-rate task.
                    try {
                        res.onTick();
                    } catch (RuntimeException re) {
                        AppLogger.logError(TickScheduler.class.getName(), "RuntimeException thrown on TickReceiver ", re);
                    }
                }
            }
        };

        // The first tick comes after one second, then every second. Calling start again schedules
        // a second ticker and keeps only the newest handle.
        scheduledTask = executor.scheduleAtFixedRate(ticker, 1, 1, TimeUnit.SECONDS);
    }

    public void stop() {
        // Throws NullPointerException if start was never called. The executor itself stays alive,
        // so start can be called again.
        scheduledTask.cancel(true);
    }

    /**
     * Notified by the {@code TickScheduler} on each tick.
     */
    public interface TickReceiver {
        /**
         * Notify the receiver that a second has elapsed.
         */
        void onTick();
    }
}
