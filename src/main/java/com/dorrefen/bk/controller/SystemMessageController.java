/*
 * Shows one system message passed in the arguments under "currentDiscussion", with its date and
 * time in the footer and a delete action in the title bar. Opening an unread message marks it
 * read, lowers the session's unread count and notifies session observers on another thread. Delete
 * asks for confirmation; confirming deletes the message on the server through a network task and
 * then closes the parent controller.
 */
package com.dorrefen.bk.controller;

import com.dorrefen.bk.model.Session;
import android.content.DialogInterface;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.dialog.BkAlertDialog;
import com.dorrefen.bk.ext.AsyncNetworkTask;
import com.dorrefen.bk.model.Message;
import com.dorrefen.bk.net.NetworkError;
import com.dorrefen.bk.net.NetworkException;
import com.dorrefen.bk.view.items.CopyableTextView;

public class SystemMessageController extends Controller {

  private Message discussion;

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container) {
    // The message is read from the arguments here and again in onCreate.
    this.discussion = (Message) this.getArguments().getSerializable("currentDiscussion");
    // Only an unread message lowers the count, and its flag is cleared before observers are told.
    if (this.discussion.unread == true) {
      this.discussion.unread = false;
      Session.current.unreadDiscussionCount--;
      // Observers are notified on a separate thread, not during view creation.
      this.runOnExtraThread(new Runnable() {
        public void run() {
          Session.current.notifyObservers();
        }
      });
    }
    final View view = inflater.inflate(R.layout.view_system_message, container, false);
    return view;
  }

  @Override
  public void onViewCreated() {
    super.onViewCreated();
  }

  @Override
  public void onStart() {
    super.onStart();
    this.setup();
  }

  @Override
  public void onCreate() {
    super.onCreate();
    this.discussion = (Message) this.getArguments().getSerializable("currentDiscussion");
    this.setTitle(this.discussion.title);
    // The right title-bar button opens the delete confirmation.
    this.setRightButton(android.R.drawable.ic_menu_delete, this.deleteListener);
  }

  private final View.OnClickListener deleteListener = new View.OnClickListener() {
    public void onClick(final View v) {
      SystemMessageController.this.showInfoDialog(SystemMessageController.this
          .getString(R.string.delete_message));
    }
  };

  /**
   * Puts the last entry date in the footer, formatted by the device's date format then time format
   * with a space between, and shows the content. It needs the view, so it runs from onStart and
   * refresh.
   */
  public void setup() {
    final TextView footer = (TextView) this.getView().findViewById(R.id.footer);
    final CopyableTextView messageEntry = (CopyableTextView) this.getView().findViewById(
        R.id.message_field);

    footer.setText(DateFormat.getDateFormat(this.getContext()).format(this.discussion.lastEntryDate)
        + " "
        + DateFormat.getTimeFormat(this.getContext()).format(this.discussion.lastEntryDate));

    messageEntry.setContent(this.discussion.content);
  }

  @Override
  public void refresh() {
    super.refresh();
    // setup touches views, so refresh posts it to the UI thread.
    this.runOnUiThread(new Runnable() {
      public void run() {
        SystemMessageController.this.setup();
      }
    });
  }

  /**
   * The title is the dialog's only text; OK deletes the current message and Cancel only dismisses.
   */
  public void showInfoDialog(final String title) {
    new BkAlertDialog.Builder(this.getActivity()).setTitle(title).setPositiveButton(R.string.ok,
        new DialogInterface.OnClickListener() {
          public void onClick(final DialogInterface dialog, final int which) {
            SystemMessageController.this.deleteMessage(SystemMessageController.this.discussion.id);
            dialog.dismiss();
          }

        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
      public void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
      }

    }).create().show();
  }

  public void deleteMessage(final Integer id) {
    AsyncNetworkTask.run(getActivity(), new AsyncNetworkTask.NetworkTask() {
      @Override
      public void doNetwork() throws NetworkException, NetworkError {
        Session.current.deleteSystemMessage(id);
      }

      @Override
      public void onPostExecute() {
        // Runs after the network call and closes the parent so the deleted message is no longer
        // shown.
        SystemMessageController.this.getParentController().closeController();
      }
    });
  }
}
