/*
 * Runs a NetworkRequest off the main thread with AsyncTask and reports the outcome back on the
 * main thread. runCommand turns the two expected network failures into a returned Throwable, which
 * handleResult passes to the dialog presenter. On success, the request's onStart and onFinish
 * hooks run instead.
 */
package app.support;

import android.os.AsyncTask;

import app.util.AppLogger;

import com.dorrefen.engine.net.NetworkClientCommand;
import com.dorrefen.engine.net.NetworkException;

import network.NetworkRequest;

import presenter.DialogPresenter;

public class NetworkCommandTask extends AsyncTask<Void, Void, Throwable> {
    private final NetworkRequest command;

    public NetworkCommandTask(NetworkRequest command) {
        this.command = command;
    }

    /**
     * Blocks on execute. Only NetworkException and NetworkClientCommand are caught, and null means
     * success.
     */
    protected Throwable runCommand(Void... requests) {
        try {
            command.execute();
            return null;
        } catch (final NetworkException ne) {
            AppLogger.logSevere("AsyncNetworkTask", "NetworkException", ne);

            return ne;
        } catch (final NetworkClientCommand ncc) {
            AppLogger.logSevere("AsyncNetworkTask", "NetworkClientCommand", ncc);

            return ncc;
        }
    }

    /**
     * Runs on the main thread. A non-null result is shown through the dialog presenter; onStart and
     * then onFinish are called only when the command completed without error.
     */
    protected void handleResult(Throwable result) {
        if (result != null) {
            DialogPresenter.instance.present(result);
        } else {
            command.onStart();
            command.onFinish();
        }
    }

    @Override
    protected Throwable doInBackground(Void... requests) {
        // Runs on the background thread, so the request's execute must not touch views.
        return runCommand(requests);
    }

    @Override
    protected void onPostExecute(Throwable result) {
        handleResult(result);
    }
}
