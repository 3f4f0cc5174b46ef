/*
 * Lists the alliance forum threads from the local database and keeps them in step with the server.
 * onLoad registers tracking, adds a new-thread button only for players in an alliance, and starts
 * a thread download whose completion rebuilds the sections. Each createSections call refills the
 * shared overview section from the database and the newsfeed dates. Edit mode, held in editMode
 * and the base class's selected ids, drives the section's enabled state and the delete dialogs.
 * Those dialogs end in a server delete, then leaving edit mode, broadcasting the returned updates
 * and rebuilding.
 */
package com.dorrefen.bk.ui.alliance.forum;

import android.content.DialogInterface;
import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.dialog.AlertDialogs;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.model.alliance.ForumThreadList;
import com.dorrefen.bk.ui.alliance.newsfeed.AllianceNewsfeedController;
import com.dorrefen.bk.ui.common.MultiLineController;
import com.dorrefen.bk.ui.common.controller.SelectableListViewController;
import com.dorrefen.bk.util.AlliancePermission;
import com.dorrefen.engine.net.NetworkException;

import java.util.ArrayList;
import java.util.List;

import forum.ForumEventListener;
import forum.ForumOverviewSection;
import forum.ForumSectionBinder;
import network.NetworkRequest;

/**
 * The alliance forum: the newsfeed row and the threads; a title button starts a new thread, and in
 * edit mode threads can be deleted.
 */
public class ForumController extends SelectableListViewController {

    /**
     * Created once in initAdapters and refilled on every createSections call, so its threads,
     * dates and enabled state always come from the latest rebuild.
     */
    private ForumOverviewSection overviewSection;
    private ForumEventListener forumListener;

    @Override
    public String getControllerName() {
        return "ForumController";
    }

    @Override
    protected int getTitleResId() {
        return R.string.forum;
    }

    @Override
    protected void initAdapters() {
        this.overviewSection = new ForumOverviewSection();
        this.forumListener = new ForumEventListener(this);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        addTrackingType("ObType_FORUM");
        addTrackingType("ObType_ALLIANCE");
        // Players without an alliance get no add button, and loadThreads makes the same check, so
        // such players only see what the database already holds.
        if (getSession().player.hasAlliance()) {
            setSecondaryRightButton(android.R.drawable.ic_menu_add, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MultiLineController.showNewThread(ForumController.this);
                }
            });
        }
        loadThreads();
    }

    @Override
    protected List createSections() {
        ForumThreadList threads = getSession().database.getForumThreads();
        // Copies editMode on every rebuild, just as onEditModeChanged does when the mode flips.
        this.overviewSection.setEnabled(this.editMode);
        // A missing thread list becomes an empty one, so the section is never given null.
        this.overviewSection.setThreads(threads != null ? threads : new ForumThreadList());
        // The newsfeed row gets a date range: from the latest report date to the last visit date,
        // both read through AllianceNewsfeedController.
        this.overviewSection.setFromDate(AllianceNewsfeedController.getLatestReportDate(getContext()));
        this.overviewSection.setToDate(AllianceNewsfeedController.getLastVisitDate(getContext()));
        this.overviewSection.populate(getContext());
        // Editing is offered only when there is at least one thread and the player's permissions
        // grant forum moderation. For example, a moderator with zero threads gets no edit control.
        setEditEnabled(threads != null && !threads.isEmpty()
                && AlliancePermission.PERMISSION_MODERATE_FORUM.isGranted(getSession().player.getPermissions()));

        List sections = new ArrayList(1);
        // getSelectedIds is handed to the binder together with the section and the listener.
        sections.add(new ForumSectionBinder(this.overviewSection, getSectionContext(), this.forumListener, getSelectedIds()));
        return sections;
    }

    private void loadThreads() {
        final BkSession session = getSession();
        if (!session.player.hasAlliance()) {
            return;
        }
        // execute only fills the session database and returns nothing, so onFinish rebuilds from
        // the database.
        executeRequest(new NetworkRequest() {
            @Override
            public void execute() throws NetworkException {
                session.loadForumThreads();
            }

            @Override
            public void onFinish() {
                reloadSections();
            }
        });
    }

    /** A thread's checkbox changed. */
    public void onSelectionChanged() {
        updateButtons();
    }

    /** The newsfeed is opened: it counts as read from now on. */
    public void onNewsfeedOpened() {
        AllianceNewsfeedController.markVisited(getContext());
    }

    @Override
    public void onEditModeChanged() {
        this.overviewSection.setEnabled(this.editMode);
    }

    @Override
    public AlertDialogs.AlertDialogBuilder createDeleteAllDialog() {
        // Collects the thread id of every thread in the database, in list order. For example,
        // three threads give a three-element array and a message counting three entries.
        final ForumThreadList threads = getSession().database.getForumThreads();
        final String[] ids = new String[threads.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = threads.get(i).getThreadId();
        }
        return deleteDialog(ids);
    }

    @Override
    public AlertDialogs.AlertDialogBuilder createDeleteSelectedDialog(int[] ids) {
        // The base class supplies the selected ids as ints, while threads are deleted by string
        // id, so each one is converted; 42 becomes "42".
        String[] threadIds = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            threadIds[i] = String.valueOf(ids[i]);
        }
        return deleteDialog(threadIds);
    }

    private AlertDialogs.AlertDialogBuilder deleteDialog(final String[] ids) {
        // ids.length fills the count in the message. The dialog is dismissed before the delete
        // request starts.
        return new AlertDialogs.AlertDialogBuilder().setTitle(R.string.delete_thread)
                .setMessageText(getString(R.string.delete_entries_ld, ids.length))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        deleteThreads(ids);
                    }
                })
                .setNegativeButton(R.string.cancel);
    }

    private void deleteThreads(final String[] ids) {
        final BkSession session = getSession();
        executeRequest(new NetworkRequest() {
            // Filled by execute with the list the server call returns, so onFinish can hand it to
            // Controller.broadcastUpdates.
            private List updated;

            @Override
            public void execute() throws NetworkException {
                this.updated = session.deleteForumThreads(ids);
            }

            @Override
            public void onFinish() {
                // Edit mode is left before the rebuild, so the reloaded sections are built with
                // editMode off.
                exitEditMode();
                Controller.broadcastUpdates(getContext(), this.updated);
                reloadSections();
            }
        });
    }
}
