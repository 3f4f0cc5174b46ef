package app.tasks;

import android.content.Context;

import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * ProviderInstallTask is a [Runnable] task that runs the installer call for the given context
 * and completes the task with its outcome.
 */
public final class ProviderInstallTask implements Runnable {
    public final Context context;
    public final TaskCompletionSource task;

    public ProviderInstallTask(Context context, TaskCompletionSource task) {
        this.context = context;
        this.task = task;
    }

    @Override
    public final void run() {
        Context context = this.context;
        TaskCompletionSource task = this.task;
        try {

            // Any exception from the installer call fails the task instead of escaping run(), so a
            // waiting listener always gets an outcome.
            com.google.android.gms.net.a_2.e(context);

            // Success carries no value; callers only learn that the call returned.
            task.setResult(null);
        } catch (Exception e) {

            task.setException(e);
        }

    }
}
