/*
 * Lists the participants of one discussion, given by the "messageId" argument. The list can be
 * sorted by points, name or permission through a header switch whose index is kept in preferences,
 * and narrowed with a search bar. Players with mass-mail permission get an edit mode for removing
 * selected or all participants. Removing selected participants calls releaseFromDiscussion; the
 * Boolean it returns decides whether the screen closes or reloads. searchHelper starts in onCreate
 * and is cancelled in onDestroy. filterView and searchController are built in onViewCreated, and
 * createCells, onEditModeChanged and onPause read them afterwards.
 */
package com.dorrefen.bk.ui.messages.discussion;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Pair;
import android.widget.RadioGroup;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.dialog.AlertDialogs;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.model.Discussion;
import com.dorrefen.bk.model.Players;
import com.dorrefen.bk.ui.common.controller.SelectableListViewController;
import com.dorrefen.bk.ui.common.controller.SwitchGroupController;
import com.dorrefen.bk.util.AlliancePermission;
import com.dorrefen.engine.net.NetworkException;

import app.section.cell.PrimaryCell;

import java.util.ArrayList;
import java.util.List;

import messages.DiscussionParticipantsDataSource;
import messages.DiscussionParticipantsEventListener;
import messages.DiscussionParticipantsSection;

import network.NetworkRequest;

import app.listeners.SearchBar;
import app.listeners.DelayedRefreshListener;

public class DiscussionParticipantsController extends SelectableListViewController implements
    SwitchGroupController.ItemProvider, SwitchGroupController.CheckedChangeListener,
    SearchBar.SearchBarListener {

  private SearchBar searchController;
  /**
   * Tied to this controller and handed to the search bar in onViewCreated.
   */
  private final DelayedRefreshListener searchHelper = new DelayedRefreshListener(this);
  private SwitchGroupController filterView;
  private DiscussionParticipantsDataSource participantAdapter;
  private String messageId;

  /**
   * Returns null when there is no session, no database or no matching discussion, so callers must
   * check.
   */
  private Discussion loadDiscussion() {
    BkSession session = getSession();
    return session != null && session.database != null ? session.database.getDiscussion(messageId) : null;
  }

  public static void openParticipants(Controller controller, String discussionId) {
    Bundle args = new Bundle(1);
    // The key matches the one read in onCreate.
    args.putString("messageId", discussionId);
    controller.getNavigator().push(DiscussionParticipantsController.class, args);
  }

  @Override
  public void onEditModeChanged() {
    if (editMode) {
      setRightButton(android.R.drawable.ic_menu_close_clear_cancel, editClickListener);
      showDeleteBar();
    } else {
      setRightButton(R.drawable.edit, editClickListener);
      hideDeleteBar();
    }
    updateButtons();
    // Searching is disabled while editing.
    searchController.setEnabled(!editMode);
    participantAdapter.setEditMode(editMode);
    setCellsEnabled(PrimaryCell.class, 0, !editMode);
  }

  @Override
  public String getControllerName() {
    return "DiscussionParticipantsController";
  }

  @Override
  protected void initAdapters() {
    participantAdapter = new DiscussionParticipantsDataSource();
    participantAdapter.setEditMode(editMode);
  }

  @Override
  protected List createCells() {
    final BkContext context = this.getBkContext();
    // The edit button appears only with mass-mail permission; otherwise the right button is
    // hidden.
    if (AlliancePermission.PERMISSION_MASS_MAIL.isGranted(context.session.player.getAlliancePermission())) {
      setRightButton(R.drawable.edit, editClickListener);
    } else {
      this.hideRightButton();
    }
    updateButtons();
    Discussion discussion = this.loadDiscussion();
    Players.Sorting sorting = (Players.Sorting) filterView.getSelectedData();

    // With no discussion, the adapter keeps whatever players it was given before.
    if (discussion != null) {
      Players allMembers = discussion.getParticipants(context.session.database);
      String filter = searchController.getText();
      // Sorting is applied to the whole participant list, and the search text then filters the
      // sorted result.
      Players filteredMembers = allMembers
          .sortBy(context, sorting)
          .filterBy(context, filter);
      participantAdapter.setPlayers(filteredMembers);
    }
    // The adapter is told whether the list is sorted by points.
    participantAdapter.setSortByPoints(sorting == Players.Sorting.POINTS);
    participantAdapter.loadParticipants(context);

    List sections = new ArrayList(1);
    sections.add(new DiscussionParticipantsSection(participantAdapter, this.getActivity(),
        new DiscussionParticipantsEventListener(this), this.getSelectedIds()));
    return sections;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    searchHelper.init();
    messageId = getArguments().getString("messageId");
  }

  @Override
  public void onDestroy() {
    searchHelper.cancel();
    super.onDestroy();
  }

  @Override
  public void onPause() {
    super.onPause();
    searchController.clearFocus();
    hideKeyboard(searchController.getToken());
  }

  @Override
  public void onViewCreated() {
    SharedPreferences preferences = getPreferences();
    // Defaults to 0, the POINTS item, the first entry in getItems.
    int preselection = preferences.getInt("discussion-participants-preselection", 0);
    filterView =
        new SwitchGroupController(getActivity().getLayoutInflater(), getHeaderContainer(), this, this);
    filterView.check(preselection);
    searchController =
        new SearchBar(this, searchHelper, false, R.string.search, this);
    super.onViewCreated();
  }

  @Override
  public void onTextEntered() {
    // Editing is off while search text is present; clearing the text turns it back on.
    setEditEnabled(false);
    updateButtons();
  }

  @Override
  public void onTextCleared() {
    setEditEnabled(true);
    updateButtons();
  }

  @Override
  public AlertDialogs.AlertDialogBuilder createDeleteAllDialog() {
    BkSession session = this.getSession();
    Discussion discussion = this.loadDiscussion();
    // Returns null when the discussion is missing or has no participants, so no dialog is built in
    // those cases.
    if (discussion != null) {
      Players players = discussion.getParticipants(session.database);
      if (players.size() > 0) {
        return new AlertDialogs.AlertDialogBuilder()
            .setTitle(R.string.remove_all_participants)
            .setPositiveButton(R.string.ok, new RemoveAllParticipantsListener(this, session, players))
            .setNegativeButton(R.string.cancel);
      }
    }
    return null;
  }

  @Override
  public AlertDialogs.AlertDialogBuilder createDeleteSelectedDialog(int[] ids) {
    // Copied into a final local so the anonymous listener can capture it.
    final int[] currIds = ids;
    return new AlertDialogs.AlertDialogBuilder()
        .setTitleText(this.getFormattedString(R.string.remove_participants_x1_d, ids.length))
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
  protected int getDeleteMessageResId() {
    return R.string.remove_participants_x1_d;
  }

  @Override
  public void onCheckedChanged(RadioGroup group, int checkedId) {
    SharedPreferences.Editor editor = this.getPreferences().edit();
    // Only the index is stored, so reordering getItems changes what a saved preference selects.
    // onViewCreated restores it with check.
    editor.putInt("discussion-participants-preselection", filterView.getSelectedIndex())
        .apply();
    reload();
  }

  @Override
  public SwitchGroupController.RadioItem[] getItems() {
    return new SwitchGroupController.RadioItem[]{
        new SwitchGroupController.TextRadioItem(Players.Sorting.POINTS,
            getBkContext().getString(R.string.points)),
        new SwitchGroupController.TextRadioItem(Players.Sorting.NAME,
            getBkContext().getString(R.string.a_to_z)),
        new SwitchGroupController.TextRadioItem(Players.Sorting.PERMISSIONS,
            getBkContext().getString(R.string.permission))};
  }

  @Override
  public void onDeleteSelected(final int[] ids) {
    // An empty selection skips the request, but the superclass handling still runs.
    if (ids.length > 0) {
      final BkSession session = getSession();
      runRequest(new NetworkRequest() {
        public Pair result;

        @Override
        public void execute() throws NetworkException {
          result = session.releaseFromDiscussion(messageId, ids);
        }

        @Override
        public void onStart() {
          // The pair's second element is read as a Boolean: true closes the screen, false reloads
          // the list.
          if ((Boolean) result.second) {
            close();
          } else {
            reload();
          }
        }
      });
    }
    super.onDeleteSelected(ids);
  }

  /**
   * Static accessor used by RemoveAllParticipantsTask to read the discussion id.
   */
  static String getMessageId(final DiscussionParticipantsController instance) {
    return instance.messageId;
  }
}
