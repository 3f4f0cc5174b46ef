/*
 * A network request that releases every captured player id from the controller's discussion, then
 * closes the controller's screen in onStart.
 */
package com.dorrefen.bk.ui.messages.discussion;

import com.dorrefen.engine.net.NetworkException;

import network.NetworkRequest;

class RemoveAllParticipantsTask extends NetworkRequest {
  final RemoveAllParticipantsListener listener;

  RemoveAllParticipantsTask(RemoveAllParticipantsListener listener) {
    this.listener = listener;
  }

  @Override
  public void execute() throws NetworkException {
    // The ids come from the Players list captured when the dialog was built.
    listener.session.releaseFromDiscussion(DiscussionParticipantsController.getMessageId(
        listener.controller), listener.players.getIds());
  }

  @Override
  public void onStart() {
    listener.controller.close();
  }
}
