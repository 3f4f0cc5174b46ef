/*
 * Shows the posts of one thread, identified by the thread id passed through the Bundle, and keeps
 * the local copy current. onLoad starts a request that downloads the posts and marks the thread
 * acknowledged, and its completion rebuilds the sections from the session database. The first
 * rebuild that finds entries scrolls once to the first new post. Edit mode and the base class's
 * selected ids drive deletion. After a delete the server's updates are broadcast and the posts are
 * downloaded again instead of only rebuilding.
 */
package com.dorrefen.bk.ui.alliance.forum;

import android.content.DialogInterface;
import android.os.Bundle;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.dialog.AlertDialogs;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.model.alliance.ForumThread;
import com.dorrefen.bk.ui.common.controller.SelectableListViewController;
import com.dorrefen.bk.util.AlliancePermission;
import com.dorrefen.engine.net.NetworkException;

import java.util.ArrayList;
import java.util.List;

import forum.ForumEntry;
import forum.ForumThreadEventListener;
import forum.ForumThreadSection;
import forum.ForumThreadSectionBinder;
import network.NetworkRequest;

/**
 * The posts of one forum thread with a reply button; in edit mode posts can be deleted.
 */
public class ForumThreadController extends SelectableListViewController {

    /**
     * Read from the "threadId" argument that show writes; it keys every database lookup and server
     * call.
     */
    private String threadId;
    private ForumThreadSection threadSection;
    private ForumThreadEventListener threadListener;
    /**
     * Turns true after the first scroll, so later rebuilds, such as after a delete, leave the
     * scroll position alone.
     */
    private boolean scrolledToNew;

    public static void show(Controller controller, String threadId) {
        Bundle args = new Bundle(1);
        args.putString("threadId", threadId);
        controller.openController(ForumThreadController.class, args);
    }

    @Override
    public String getControllerName() {
        return "ForumThreadController";
    }

    @Override
    public void readArguments() {
        this.threadId = getArguments().getString("threadId");
    }

    @Override
    protected void initAdapters() {
        this.threadSection = new ForumThreadSection();
        this.threadListener = new ForumThreadEventListener(this);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        addTrackingType("ObType_FORUM");
        loadMessages();
    }

    /**
     * Looked up anew on every call with nothing cached, so callers see the latest database state
     * and must check for null.
     */
    private ForumThread getThread() {
        return getSession().database.getForumThread(this.threadId);
    }

    @Override
    protected List createSections() {
        List sections = new ArrayList(1);
        ForumThread thread = getThread();
        // Until the thread exists locally, the list stays empty and editing is switched off.
        if (thread == null) {
            setEditEnabled(false);
            return sections;
        }
        // The thread title goes through the emoji parser before it becomes the screen title.
        setTitle(getContext().getEmojiParser().parse(thread.getTitle()));
        this.threadSection.setThread(thread);
        this.threadSection.setEnabled(this.editMode);
        this.threadSection.populate(getContext());
        // Editing needs at least one entry and the forum moderation permission.
        setEditEnabled(thread.getEntries() != null && !thread.getEntries().isEmpty()
                && AlliancePermission.PERMISSION_MODERATE_FORUM.isGranted(getSession().player.getPermissions()));
        sections.add(new ForumThreadSectionBinder(this.threadSection, getSectionContext(), this.threadListener, getSelectedIds()));
        return sections;
    }

    @Override
    public void reloadSections() {
        super.reloadSections();
        // Scrolls only when the list view exists and the thread has an entry list. For example, on
        // the first reload after the posts arrive, scrolledToNew is false, so it is set to true
        // and the selection moves to getFirstNewIndex.
        if (!this.scrolledToNew && getListView() != null && getThread() != null
                && getThread().getEntries() != null) {
            this.scrolledToNew = true;
            getListView().setSelection(this.threadSection.getFirstNewIndex());
        }
    }

    private void loadMessages() {
        final BkSession session = getSession();
        executeRequest(new NetworkRequest() {
            @Override
            public void execute() throws NetworkException {
                session.loadForumMessages(ForumThreadController.this.threadId);
                // The thread is marked acknowledged in the same request, right after its messages
                // have loaded.
                session.setAcknowledged(ForumThreadController.this.threadId);
            }

            @Override
            public void onFinish() {
                reloadSections();
            }
        });
    }

    /** A post's checkbox changed. */
    public void onSelectionChanged() {
        updateButtons();
    }

    @Override
    public void onEditModeChanged() {
        this.threadSection.setEnabled(this.editMode);
    }

    @Override
    public AlertDialogs.AlertDialogBuilder createDeleteAllDialog() {
        ForumThread thread = getThread();
        // A missing thread or entry list becomes an empty list, giving a zero-length array and a
        // message counting zero.
        List entries = thread != null && thread.getEntries() != null ? thread.getEntries() : new ArrayList();
        int[] ids = new int[entries.size()];
        for (int i = 0; i < ids.length; i++) {
            // Entry ids are strings, but deletion takes ints, so each is parsed ("17" becomes 17).
            // The ids must be decimal integer strings, or parseInt throws NumberFormatException.
            ids[i] = Integer.parseInt(((ForumEntry) entries.get(i)).getId());
        }
        return deleteDialog(ids);
    }

    @Override
    public AlertDialogs.AlertDialogBuilder createDeleteSelectedDialog(int[] ids) {
        return deleteDialog(ids);
    }

    private AlertDialogs.AlertDialogBuilder deleteDialog(final int[] ids) {
        return new AlertDialogs.AlertDialogBuilder().setTitle(R.string.delete)
                .setMessageText(getString(R.string.delete_entries_ld, ids.length))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        deleteMessages(ids);
                    }
                })
                .setNegativeButton(R.string.cancel);
    }

    private void deleteMessages(final int[] ids) {
        final BkSession session = getSession();
        executeRequest(new NetworkRequest() {
            private List updated;

            @Override
            public void execute() throws NetworkException {
                this.updated = session.deleteForumMessages(ids);
            }

            @Override
            public void onFinish() {
                exitEditMode();
                Controller.broadcastUpdates(getContext(), this.updated);
                // loadMessages downloads the posts again, marks the thread acknowledged once more,
                // and rebuilds on completion.
                loadMessages();
            }
        });
    }
}
