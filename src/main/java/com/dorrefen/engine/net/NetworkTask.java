/*
 * Subclasses override execute or runInBackground for the work and onPostExecute or onFinished for
 * the result. start runs the work on a pool thread through runNow, which records any failure in
 * the shared error field.
 */
package com.dorrefen.engine.net;

import android.os.AsyncTask;

/**
 * Work that talks to the server: {@link #execute()} (or {@link #runInBackground()}) runs off the
 * UI thread, then {@link #onPostExecute()} (or {@link #onFinished()}) runs on the UI thread, after
 * success and after failure alike. A failure (NetworkException or NetworkClientCommand) is
 * handed to the listener given to {@link #start(ErrorListener)}.
 */
public abstract class NetworkTask {

    public interface ErrorListener {
        void onError(Throwable error);
    }

    /**
     * Written by runNow on whichever thread runs it; volatile makes the latest value visible
     * across threads.
     */
    private volatile Throwable error;

    /** The background work; by default {@link #runInBackground()}. */
    public void execute() throws NetworkException {
        runInBackground();
    }

    public void runInBackground() throws NetworkException {
    }

    /** Called on the UI thread once the work is over; by default {@link #onFinished()}. */
    public void onPostExecute() {
        onFinished();
    }

    public void onFinished() {
    }

    /** Runs the work on the calling thread and returns its failure, or null. */
    public Throwable runNow() {
        // Cleared first so a second run of the same task does not report an earlier failure.
        error = null;
        try {
            execute();
        } catch (NetworkException e) {
            error = e;
        } catch (NetworkClientCommand e) {
            error = e;
        }
        return error;
    }

    /** Runs the work on a background thread and posts the result back to the UI thread. */
    public void start(final ErrorListener listener) {
        new AsyncTask<Void, Void, Throwable>() {
            @Override
            protected Throwable doInBackground(Void... params) {
                return runNow();
            }

            @Override
            protected void onPostExecute(Throwable failure) {
                // The listener hears a failure before onPostExecute runs, and onPostExecute runs
                // whether or not there was one.
                if (failure != null && listener != null) {
                    listener.onError(failure);
                }
                NetworkTask.this.onPostExecute();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
