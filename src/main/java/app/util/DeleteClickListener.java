/*
 * Handles a dialog button by dismissing the dialog and queuing, through the controller, a network
 * request that deletes the given reservation ids.
 */
package app.util;

import android.content.DialogInterface;

import com.dorrefen.bk.controller.Controller;

class DeleteClickListener implements DialogInterface.OnClickListener {
    final Controller controller;
    final int[] ids;
    final boolean refreshAfter;

    DeleteClickListener(Controller controller, int[] ids, boolean refreshAfter)
    {
        this.controller = controller;
        this.ids = ids;
        this.refreshAfter = refreshAfter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        // DeleteTask reads controller, ids and refreshAfter directly from this listener, so these
        // fields are its whole input.
        controller.executeRequest(new DeleteTask(this));
    }
}
