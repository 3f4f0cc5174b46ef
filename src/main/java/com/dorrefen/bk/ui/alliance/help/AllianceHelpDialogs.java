/*
 * Holds static dialog helpers for the alliance help screens; the one here builds a cancellable
 * alert with a title, a message and an OK button and shows it on the controller's activity.
 */
package com.dorrefen.bk.ui.alliance.help;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.dialog.AlertDialogs;

/**
 * The dialogs of the alliance help screens.
 */
public final class AllianceHelpDialogs {

    private AllianceHelpDialogs() {
    }

    /** Tells the player that the member cannot be helped now. */
    public static void showErrorPopup(Controller controller) {
        new AlertDialogs.AlertDialogBuilder().setCancelable(true).setTitle(R.string.alliance_help)
                .setMessage(R.string.alliance_help_error_popup).setPositiveButton(R.string.ok)
                .create(controller.getActivity()).show();
    }
}
