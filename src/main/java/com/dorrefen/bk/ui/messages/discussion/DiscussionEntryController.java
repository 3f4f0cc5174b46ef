/*
 * Shows the entries of one discussion, identified by the "DISCUSSION_ID" argument. onViewCreated
 * looks the discussion up in the database and closes the screen if it is missing. createCells sets
 * the title, a delete button, and an add-members button for alliance members with mass-mail
 * permission. It also marks the discussion read when it is unread or has no entries. The mark-read
 * request reloads the discussion and keeps its previous read date in lastReadDate, which the
 * adapter uses to find the first unread entry and restoreScrollPosition scrolls to. Deleting runs
 * releaseFromDiscussion with no ids, then closes the screen.
 */
package com.dorrefen.bk.ui.messages.discussion;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.dialog.AlertDialogs;
import com.dorrefen.bk.model.BkDeviceDate;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.model.Discussion;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.Players;
import com.dorrefen.bk.model.PublicPlayer;
import com.dorrefen.bk.ui.alliance.member.AllianceMemberSelectionController;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.util.AlliancePermission;
import com.dorrefen.engine.net.NetworkException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.util.ArrayUtils;

import messages.DiscussionEntryDataSource;
import messages.DiscussionEntryEventListener;
import messages.DiscussionEntrySection;

import network.NetworkRequest;

public class DiscussionEntryController extends ListViewController {

  private DiscussionEntryDataSource entryAdapter;
  private Discussion discussion;
  /**
   * Read date from before this visit. It stays null until the mark-read callback sets it.
   */
  private Date lastReadDate;
  private DiscussionEntryEventListener entryListener;
  private String discussionId;

  private final View.OnClickListener addPlayersClickListener = new View.OnClickListener() {
    @Override
    public void onClick(final View v) {
      // Tapping does nothing until a discussion has been loaded.
      if (discussion != null) {
        Players<PublicPlayer> players = getSession().player.getAlliance().getMembers();
        Players<PublicPlayer> candidates = new Players<>();
        int[] participants = discussion.getParticipantIds();
        // offer only alliance members who are not yet participants
        for (PublicPlayer player : players) {
          // Alliance members who are already participants are skipped, e.g. members 1, 2, 3 with
          // participant 2 offer only 1 and 3.
          if (!ArrayUtils.contains(participants, player.getId())) {
            candidates.addPlayer(player);
          }
        }
        AllianceMemberSelectionController.openMemberSelection(DiscussionEntryController.this,
            candidates, discussionId);
      }
    }
  };

  @Override
  public String getControllerName() {
    return "DiscussionEntryController";
  }

  @Override
  protected void initAdapters() {
    entryListener = new DiscussionEntryEventListener(this);
    entryAdapter = new DiscussionEntryDataSource();
  }

  @Override
  protected List createCells() {
    // Cleared first so the button disappears on reload if the player lost the alliance or the
    // permission.
    this.setExtraRightButton(0, null);
    final Player player = getSession().player;
    if (player.hasAlliance()
        && AlliancePermission.PERMISSION_MASS_MAIL.isGranted(player.getAlliancePermission())) {
      this.setExtraRightButton(R.drawable.add_member_discussion, addPlayersClickListener);
    }
    if (discussion != null) {
      setTitleText(getBkContext().getTextFormatter().format(discussion.getSubject()));
      setRightButton(android.R.drawable.ic_menu_delete, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          new AlertDialogs.AlertDialogBuilder().setTitle(R.string.delete_message)
              .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  // The delete request uses the id of the loaded discussion, not the argument
                  // string.
                  deleteDiscussion(DiscussionEntryController.this, discussion.getId());
                  dialog.dismiss();
                }
              })
              .setNegativeButton(R.string.cancel)
              .create(DiscussionEntryController.this.getActivity())
              .show();
        }
      });
      // A discussion with no loaded entries is also fetched through the mark-read request.
      if (discussion.isUnread() || discussion.getEntries().isEmpty()) {
        markAsRead();
      }
    }
    this.updateButtons();
    // The date is set before the discussion and load calls so the adapter can compute the unread
    // position.
    entryAdapter.setLastReadDate(lastReadDate);
    entryAdapter.setDiscussion(discussion);
    entryAdapter.loadEntries(getBkContext());

    List sections = new ArrayList(1);
    sections.add(new DiscussionEntrySection(entryAdapter, this.getActivity(), entryListener));
    return sections;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    this.registerObserverType("ObType_MESSAGE");
    Bundle intent = getArguments();
    // Read with getString although openDiscussion stores it with putSerializable; both go through
    // the same key.
    discussionId = intent.getString("DISCUSSION_ID");
  }

  @Override
  protected void restoreScrollPosition() {
    this.scrollToPosition(entryAdapter.getUnreadPosition());
  }

  @Override
  public void onViewCreated() {
    // The lookup runs before the superclass call; a missing discussion closes the screen.
    this.loadDiscussion();
    super.onViewCreated();
  }

  private void fetchEntries(final String discussionId) {
    final BkSession session = getSession();
    runRequest(new NetworkRequest() {
      private List entries;

      @Override
      public void execute() throws NetworkException {
        // The pair's first element is used as a list of observer type names.
        entries = (List) session.releaseFromDiscussion(discussionId, null).first;
      }

      @Override
      public void onStart() {
        // The screen closes before observers are notified, since the discussion is being released.
        close();
        if (!entries.contains("ObType_MESSAGE"))
          entries.add("ObType_MESSAGE");
        Controller.notifyObservers(getBkContext(), entries);
      }
    });
  }

  /**
   * Returns whether the discussion exists. On a miss the screen closes and the field keeps its
   * previous value.
   */
  private boolean loadDiscussion() {
    Discussion d = getSession().database.getDiscussion(discussionId);
    if (d == null) {
      close();
      return false;
    } else {
      discussion = d;
      return true;
    }
  }

  private void markAsRead() {
    final BkSession session = getSession();
    runRequest(new NetworkRequest() {
      private List entries;

      @Override
      public void execute() throws NetworkException {
        entries = session.loadDiscussion(discussionId);
      }

      @Override
      public void onStart() {
        // isDiscussionLoaded reloads the discussion from the database as a side effect, so the
        // data read here is fresh, or the screen has been closed.
        if (isDiscussionLoaded(DiscussionEntryController.this)
            && getDiscussion(DiscussionEntryController.this) != null) {
          // The old read date is kept before stamping now, so entries newer than the previous
          // visit still show as unread.
          lastReadDate = getDiscussion(DiscussionEntryController.this).getReadDate();
          getDiscussion(DiscussionEntryController.this).setReadDate(BkDeviceDate.now());
        }
        // Counters are refreshed before observers redraw.
        session.updateCounters();
        Controller.notifyObservers(getBkContext(), entries);
      }
    });
  }

  /**
   * Calls loadDiscussion, so a miss also closes the screen.
   */
  static boolean isDiscussionLoaded(final DiscussionEntryController instance) {
    return instance.loadDiscussion();
  }

  static void setLastReadDate(final DiscussionEntryController instance, final Date date) {
    instance.lastReadDate = date;
  }

  static Discussion getDiscussion(final DiscussionEntryController instance) {
    return instance.discussion;
  }

  static void deleteDiscussion(final DiscussionEntryController instance,
                               final String discussionId) {
    // Delegates to fetchEntries, which releases the discussion and closes the screen.
    instance.fetchEntries(discussionId);
  }

  static String getDiscussionIdOf(final DiscussionEntryController instance) {
    return instance.discussionId;
  }

  public static void openDiscussion(final Controller controller, final String discussionId) {
    final Bundle args = new Bundle(1);
    // The key matches the one read in onCreate.
    args.putSerializable("DISCUSSION_ID", discussionId);
    controller.getNavigator().push(DiscussionEntryController.class, args);
  }

  public String getDiscussionId() {
    return discussionId;
  }
}
