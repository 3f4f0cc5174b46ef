/*
 * Runs a TimerHost's onTimer on the main looper after a delay. Every post reuses one callback, so
 * at most one run is pending.
 */
package timer;

import android.os.Handler;
import android.os.Looper;

/**
 * A delayed action that fires once; scheduling it again replaces the pending run.
 */
public final class DelayedAction {

    public interface DelayProvider {

        long getDelay();
    }

    private final Handler  handler;
    /**
     * Reusing this single instance lets removeCallbacks in schedule find and drop the earlier run.
     */
    private final Runnable callback = new Runnable() {

                                        @Override
                                        public void run() {
                                            host.onTimer();
                                        }
                                    };
    private final TimerHost host;

    private DelayedAction(TimerHost host) {
        this.handler = new Handler(Looper.getMainLooper());
        this.host = host;
    }

    public static DelayedAction create(TimerHost host) {
        return new DelayedAction(host);
    }

    public void cancel() {
        // A null token removes every callback and message on this handler.
        handler.removeCallbacksAndMessages(null);
    }

    public void schedule(long delayInMillis) {
        handler.removeCallbacks(callback);
        // A zero or negative delay only clears any pending run, and nothing fires.
        if (delayInMillis > 0) {
            handler.postDelayed(callback, delayInMillis);
        }
    }

    public void scheduleFromProvider(DelayProvider delayCalculator) {
        schedule(delayCalculator.getDelay());
    }
}
