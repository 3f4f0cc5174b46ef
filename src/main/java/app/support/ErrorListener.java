package app.support;

import com.dorrefen.engine.net.ClientCommand;

/**
 * Callbacks are made on the main thread from ErrorDialogHandler's dialog buttons, after the dialog
 * has been dismissed.
 */
public interface ErrorListener {
    /**
     * An error has been raised.
     *
     * @param e the exception caused by the error
     */
    void onError(Exception e);

    /**
     * The dialog for a client command has been confirmed.
     */
    void onClientCommand(ClientCommand cc);

    /**
     * The dialog has been dismissed
     */
    void onDismissed();
}
