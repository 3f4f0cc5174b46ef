// Stand-in for Google Play services' Task: holds the result or the failure of a finished call.
package com.google.android.gms.tasks;

public class Task<T> {
    boolean complete;
    T result;
    Exception exception;

    public T getResult() {
        check();
        if (exception != null) {
            // A failure is wrapped in IllegalStateException in this stub, unlike Play services,
            // whose Task throws RuntimeExecutionException.
            throw new IllegalStateException(exception);
        }
        return result;
    }

    public <X extends Throwable> T getResult(Class<X> type) throws X {
        check();
        if (type.isInstance(exception)) {
            throw type.cast(exception);
        }
        return getResult();
    }

    private void check() {
        if (!complete) {
            throw new IllegalStateException("Task is not yet complete");
        }
    }
}
