/*
 * Handles the OK button of the remove-all dialog. It queues a request that releases every
 * participant captured when the dialog was built, runs the controller's delete-all handling, then
 * dismisses the dialog.
 */
package com.dorrefen.bk.ui.messages.discussion;

import android.content.DialogInterface;

import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.model.Players;

class RemoveAllParticipantsListener implements DialogInterface.OnClickListener {
  final DiscussionParticipantsController controller;
  final BkSession session;
  final Players players;

  RemoveAllParticipantsListener(DiscussionParticipantsController controller, BkSession session,
                                Players players) {
    this.controller = controller;
    this.session = session;
    this.players = players;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // The request is queued before onDeleteAll runs.
    controller.runRequest(new RemoveAllParticipantsTask(this));
    controller.onDeleteAll();
    dialog.dismiss();
  }
}
