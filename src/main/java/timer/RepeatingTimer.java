package timer;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

/**
 * A timer that fires in a given interval until it is cancelled.
 */
public final class RepeatingTimer {

    private final Handler handler;
    private final Runnable tick = new Runnable() {

                                    @Override
                                    public void run() {
                                        host.onTimer();
                                        // Re-posting after the host callback means each interval
                                        // is measured from the end of the previous tick, so slow
                                        // callbacks stretch the period.
                                        if (!cancelled) {
                                            schedule();
                                        }
                                    }
                                };
    private final long intervalMillis;
    private final TimerHost host;
    private volatile boolean cancelled;

    private RepeatingTimer(long intervalMillis, TimerHost host) {
        this.intervalMillis = intervalMillis;
        this.handler = new Handler(Looper.getMainLooper());
        this.host = host;
        // Starts ticking at once on creation; the first tick comes one interval later, not
        // immediately.
        schedule();
    }

    public static RepeatingTimer create(int intervalInSeconds, TimerHost host) {
        // Seconds are converted to milliseconds here, e.g. 5 becomes 5000.
        return new RepeatingTimer(TimeUnit.SECONDS.toMillis(intervalInSeconds), host);
    }

    private void schedule() {
        handler.postDelayed(tick, intervalMillis);
    }

    public void cancel() {
        // Stops the repeat chain: the pending tick is removed and a running tick will not re-post itself.
        cancelled = true;
        handler.removeCallbacksAndMessages(null);
    }
}
