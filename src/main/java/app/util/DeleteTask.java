/*
 * Network request that deletes the listener's reservation ids through the session and, if the
 * listener asks for it, refreshes the parent controller.
 */
package app.util;

import com.dorrefen.engine.net.NetworkException;
import network.NetworkRequest;

class DeleteTask extends NetworkRequest {
    final DeleteClickListener listener;

    DeleteTask(DeleteClickListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void execute() throws NetworkException
    {
        listener.controller.getBkContext().session.deleteReservations(listener.ids);
    }

    @Override
    public void onStart()
    {
        // The refresh is triggered from the onStart hook, not from execute.
        if (listener.refreshAfter)
        {
            listener.controller.getParentController().refresh();
        }
    }
}
