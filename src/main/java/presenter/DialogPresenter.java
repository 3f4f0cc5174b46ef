/*
 * Process-wide singleton, reachable under three equal static names, that routes posted objects.
 * post first moves to the main thread, then hands plain events to the subscribers and dialog-like
 * ones (alert builders, BkDialogs, throwables, session actions and network tasks) to the attached
 * activity. attach and detach set that activity as activities come and go. While none is attached,
 * or the attached one is finishing, dialog-like objects wait in pending, and the next attach
 * replays them in order.
 */
package presenter;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.support.SessionAction;

import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.dialog.AlertDialogs;
import com.dorrefen.bk.dialog.BkDialog;
import com.dorrefen.bk.dialog.basic.MessageDialog;
import com.dorrefen.engine.net.NetworkClientCommand;

import java.util.ArrayList;
import java.util.List;

import com.dorrefen.engine.net.NetworkTask;

/**
 * Shows dialogs, errors and session actions on the activity in front, from any thread. What is
 * posted while no activity is in front waits until one is. Other events go to the subscribers.
 */
public final class DialogPresenter {

    /** Receives the events posted that are not dialogs. */
    public interface Subscriber {
        void onEvent(Object event);
    }

    public static final DialogPresenter instance = new DialogPresenter();
    public static final DialogPresenter INSTANCE = instance;
    public static final DialogPresenter BUS = instance;

    /**
     * Bound to the main looper, so work posted from other threads runs on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Object> pending = new ArrayList<>();
    private final List<Subscriber> subscribers = new ArrayList<>();
    /**
     * Guarded by this: it is read under the lock in post and written by the synchronized attach
     * and detach.
     */
    private BkActivity activity;

    private DialogPresenter() {
    }

    /** The activity in front: pending dialogs are shown now. */
    public synchronized void attach(BkActivity activity) {
        this.activity = activity;
        // The list is copied and cleared before the replay because post can add the same event
        // back to pending, for example when the new activity is already finishing. post takes this
        // lock again, which Java allows because monitors are reentrant.
        List<Object> waiting = new ArrayList<>(pending);
        pending.clear();
        for (Object o : waiting) {
            post(o);
        }
    }

    public synchronized void detach(BkActivity activity) {
        // Clears only when the detaching activity is the current one, so a late detach from an old
        // activity cannot drop a newer one that has already attached.
        if (this.activity == activity) {
            this.activity = null;
        }
    }

    public static void show(MessageDialog dialog) {
        instance.post(dialog);
    }

    public void show(AlertDialogs.AlertDialogBuilder builder) {
        post(builder);
    }

    public void showError(NetworkClientCommand command) {
        post(command);
    }

    public void present(Object event) {
        post(event);
    }

    /** Handles the event on the main thread. */
    public void post(final Object event) {
        // Null events are dropped silently.
        if (event == null) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Off the main thread, the same event is handed to the main handler and goes through
            // post again there on a later pass of the loop.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    post(event);
                }
            });
            return;
        }
        if (!(event instanceof AlertDialogs.AlertDialogBuilder || event instanceof BkDialog
                || event instanceof Throwable || event instanceof SessionAction || event instanceof NetworkTask)) {
            // Subscribers are copied under the lock and called after it is released, so their
            // callbacks run without holding the lock.
            List<Subscriber> copy;
            synchronized (this) {
                copy = new ArrayList<>(subscribers);
            }
            for (Subscriber s : copy) {
                s.onEvent(event);
            }
            return;
        }
        BkActivity current;
        synchronized (this) {
            current = activity;
            // A finishing activity can no longer show dialogs, so the event waits for the next
            // attach.
            if (current == null || current.isFinishing()) {
                pending.add(event);
                return;
            }
        }
        // handle runs after the lock is released, so showing the dialog is not done while the lock
        // is held.
        handle(current, event);
    }

    private void handle(BkActivity current, Object event) {
        if (event instanceof AlertDialogs.AlertDialogBuilder) {
            ((AlertDialogs.AlertDialogBuilder) event).create(current).show();
        } else if (event instanceof BkDialog) {
            ((BkDialog) event).show();
        } else if (event instanceof NetworkClientCommand) {
            current.getErrorDialogHandler().handleCommand((NetworkClientCommand) event, current);
        } else if (event instanceof Exception) {
            // Exception is tested before Throwable, so an exception is passed to showError as it
            // is.
            current.getErrorDialogHandler().showError((Exception) event, current);
        } else if (event instanceof Throwable) {
            Log.e("DialogPresenter", "error", (Throwable) event);
            // Any other Throwable, such as an Error, is logged and then wrapped, because showError
            // takes an Exception.
            current.getErrorDialogHandler().showError(new RuntimeException((Throwable) event), current);
        } else if (event instanceof SessionAction) {
            // a new login: the start screen logs in again (forced or asked for)
            current.reloadAfterLogin();
        } else if (event instanceof NetworkTask) {
            // The attached activity runs the task, so a task posted while no activity was attached
            // runs only after the next attach.
            current.executeTask((NetworkTask) event);
        }
    }
}
