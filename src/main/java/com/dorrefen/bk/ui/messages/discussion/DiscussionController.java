/*
 * Lists discussions and system messages together, with an optional reports button, an edit mode
 * and deletion of all or selected messages. createCells fetches message titles from the network
 * when the database flags them as outdated, or when the stored count differs from the session's
 * unread count. The fetch stores that count and notifies observers, including the "ObType_MESSAGE"
 * type this controller registers for. Delete dialogs call onDeleteAll or onDeleteSelected, which
 * queue a release request and then defer to the superclass. Opening a message routes it to the
 * screen for its type.
 */
package com.dorrefen.bk.ui.messages.discussion;

import android.content.DialogInterface;
import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.dialog.AlertDialogs;
import com.dorrefen.bk.model.AbstractMessage;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.model.Discussion;
import com.dorrefen.bk.model.IDatabase;
import com.dorrefen.bk.model.Messages;
import com.dorrefen.bk.model.SystemMessage;
import com.dorrefen.bk.ui.common.controller.SelectableListViewController;
import com.dorrefen.bk.ui.messages.system.SystemMessageController;
import com.dorrefen.bk.ui.report.ReportController;
import com.dorrefen.engine.net.NetworkException;

import app.section.cell.PrimaryCell;

import java.util.ArrayList;
import java.util.List;

import messages.MessageListDataSource;
import messages.DiscussionEventListener;
import messages.DiscussionSection;

import network.NetworkRequest;

public class DiscussionController extends SelectableListViewController {

  private MessageListDataSource messageAdapter;
  private DiscussionEventListener messageListener;
  /**
   * Despite its name, this holds the unread-message count seen at the last load. Starting at -1
   * makes the first createCells load unless the session count is also -1.
   */
  private int discussionId = -1;

  @Override
  public String getControllerName() {
    return "DiscussionController";
  }

  @Override
  protected void initAdapters() {
    messageAdapter = new MessageListDataSource();
    messageAdapter.setEditMode(editMode);
    messageListener = new DiscussionEventListener(this);
  }

  @Override
  protected List createCells() {
    final BkSession session = this.getBkContext().session;
    final IDatabase database = session.database;
    // Either a stale database or a count mismatch triggers a title fetch, e.g. a stored 3 against
    // a session count of 5.
    if (database.isMessagesOutdated() || discussionId != session.getUnreadMessages()) {
      loadMessages();
    }
    // Editing is allowed only when the database holds messages.
    this.setEditEnabled(database.hasMessages());
    updateButtons();
    messageAdapter.loadMessages(getBkContext());

    List sections = new ArrayList(1);
    sections.add(new DiscussionSection(messageAdapter, this.getActivity(), messageListener,
        getSelectedIds()));
    return sections;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    this.setTitleRes(R.string.messages);
    updateEditButton();
    // The reports shortcut appears only when that feature is enabled.
    if (this.getBkContext().features.hasReports()) {
      setLeftButton(R.drawable.bar_reports, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          ReportController.openReports(DiscussionController.this);
        }
      });
    }
    // Both the delete and load requests notify this observer type.
    this.registerObserverType("ObType_MESSAGE");
  }

  public void onMessageClicked(AbstractMessage message) {
    if (message == null) {
      return;
    }
    // The stored count drops by one for an unread message. It stays equal to the session count
    // only if that count also drops by one; otherwise the next createCells fetches again.
    if (message.isUnread()) {
      discussionId--;
    }
    // Messages of any other type are ignored.
    if (message instanceof SystemMessage) {
      SystemMessageController.openMessage(this, message.getId());
    } else if (message instanceof Discussion) {
      DiscussionEntryController.openDiscussion(this, message.getId());
    }
  }

  @Override
  public AlertDialogs.AlertDialogBuilder createDeleteAllDialog() {
    return new AlertDialogs.AlertDialogBuilder().setTitle(R.string.delete_message)
        .setMessage(R.string.are_you_sure_you_want_to_delete_all_of_your_messages)
        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            onDeleteAll();
            dialog.dismiss();
          }
        })
        .setNegativeButton(R.string.cancel);
  }

  @Override
  public AlertDialogs.AlertDialogBuilder createDeleteSelectedDialog(int[] ids) {
    // Copied into a final local so the anonymous listener can capture it.
    final int[] currIds = ids;
    return new AlertDialogs.AlertDialogBuilder().setTitle(R.string.delete_message)
        .setMessageText(this.getFormattedString(R.string.do_you_want_to_delete_x1_d_messages, ids.length))
        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            onDeleteSelected(currIds);
            dialog.dismiss();
          }
        })
        .setNegativeButton(R.string.cancel);
  }

  @Override
  public void onDeleteAll() {
    IDatabase database = this.getBkContext().session.database;
    // Passes every discussion and every system message.
    deleteMessages(database.getDiscussions(), database.getSystemMessages());
    super.onDeleteAll();
  }

  @Override
  public void onDeleteSelected(int[] ids) {
    IDatabase database = this.getSession().database;
    // The same ids pick entries from both lists, so one selection can cover discussions and system
    // messages at once.
    deleteMessages(database.getDiscussions().subset(ids), database.getSystemMessages().subset(ids));
    super.onDeleteSelected(ids);
  }

  private void deleteMessages(final Messages messages, final Messages systemMessages) {
    final BkSession session = this.getBkContext().session;
    final IDatabase database = session.database;
    runRequest(new NetworkRequest() {
      @Override
      public void execute() throws NetworkException {
        session.releaseMessages(messages, systemMessages);
      }

      @Override
      public void onStart() {
        // Once no messages remain, edit mode is left and the edit icon restored, since there is
        // nothing left to select.
        if (!database.hasMessages()) {
          DiscussionController.this.exitEditMode();
          refreshEditButton(DiscussionController.this);
        }
        // Observers of the message type redraw the list after the release.
        Controller.notifyObserver(DiscussionController.this.getBkContext(), "ObType_MESSAGE");
      }
    });
  }

  private void loadMessages() {
    final BkSession session = this.getSession();
    runRequest(new NetworkRequest() {
      private List titles;

      @Override
      public void execute() throws NetworkException {
        // titles is set here and read in onStart, so onStart depends on execute having completed.
        titles = session.fetchMessageTitles();
      }

      @Override
      public void onStart() {
        // Storing the current unread count makes the check in createCells match until that count
        // changes.
        setDiscussionId(DiscussionController.this, session.getUnreadMessages());

        // Message observers are always notified, even when the fetched titles do not include that
        // type.
        if (!titles.contains("ObType_MESSAGE"))
          titles.add("ObType_MESSAGE");
        Controller.notifyObservers(DiscussionController.this.getBkContext(), titles);
      }
    });
  }

  private void updateEditButton() {
    setRightButton(R.drawable.edit, this.editClickListener);
  }

  static void refreshEditButton(final DiscussionController instance) {
    instance.updateEditButton();
  }

  /**
   * Lets the anonymous request write the private field through a static helper.
   */
  static void setDiscussionId(final DiscussionController instance, final int discussionId) {
    instance.discussionId = discussionId;
  }

  @Override
  public void onEditModeChanged() {
    if (editMode) {
      setRightButton(R.drawable.cancel, editClickListener);
      showDeleteBar();
    } else {
      setRightButton(R.drawable.edit, editClickListener);
      hideDeleteBar();
    }
    updateButtons();
    messageAdapter.setEditMode(editMode);
    // PrimaryCell rows are disabled while editing and re-enabled afterwards.
    setCellsEnabled(PrimaryCell.class, 0, !editMode);
    setCellsEnabled(PrimaryCell.class, 1, !editMode);
  }
}
