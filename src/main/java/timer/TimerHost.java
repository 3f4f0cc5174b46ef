/*
 * Single-callback interface; implementers put the work a timer triggers in onTimer.
 */
package timer;

/**
 * Is called when a {@link DelayedAction} or {@link RepeatingTimer} fires, on the main thread.
 */
public interface TimerHost {
    void onTimer();
}
