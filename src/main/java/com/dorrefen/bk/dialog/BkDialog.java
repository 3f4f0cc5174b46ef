package com.dorrefen.bk.dialog;

/**
 * A dialog of the game: shown, dismissed, asked whether it shows.
 */
public interface BkDialog {

    void show();

    void dismiss();

    boolean isShowing();

    /** An alert built for posting to the dialog presenter, which shows it on the current activity. */
    class Builder extends AlertDialogs.AlertDialogBuilder<Builder> {
    }
}
