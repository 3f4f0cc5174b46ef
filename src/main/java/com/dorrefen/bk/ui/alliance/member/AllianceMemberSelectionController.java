/*
 * Lets the player choose among the players passed in the Bundle, either to write them a message or
 * to add them to a discussion. The chosen ids live in selected, which selectionHandler, the
 * section and the listener share. listedIds decides which players count for select-all, and
 * selectedPlayers maps the ids back to player objects in the order of the given list. In message
 * mode onWriteMessage opens the editor. In discussion mode the submit button calls onFinish, which
 * sends the ids to the server and then closes the screen.
 */
package com.dorrefen.bk.ui.alliance.member;

import android.os.Bundle;
import android.view.View;

import app.alliance3.AllianceMemberSelectionDataSource;
import app.alliance3.AllianceMemberSelectionEventListener;
import app.alliance3.AllianceMemberSelectionSection;
import app.listeners.SelectionHandler;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.model.Players;
import com.dorrefen.bk.model.PublicPlayer;
import com.dorrefen.bk.ui.common.MultiLineController;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.engine.net.NetworkException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import network.NetworkRequest;

/**
 * Picks alliance members: the receivers of a mass mail, or the players to add to a discussion.
 */
public class AllianceMemberSelectionController extends ListViewController {

    /** Picks the receivers of a message. */
    public static final int MODE_MESSAGE = 1;
    /** Picks players to add to a discussion. */
    public static final int MODE_DISCUSSION = 2;

    /**
     * MODE_MESSAGE or MODE_DISCUSSION; readArguments falls back to MODE_MESSAGE when the key is
     * absent.
     */
    private int mode;
    private Players players;
    /**
     * Only set through openMemberSelection; while it is null, onFinish closes the screen without a
     * request.
     */
    private String discussionId;
    /**
     * Holds player ids, not players; the LinkedHashSet keeps them unique and in the order they
     * were added.
     */
    private final Set selected = new LinkedHashSet();

    private AllianceMemberSelectionDataSource selectionDataSource;
    private AllianceMemberSelectionEventListener selectionListener;

    /**
     * Selection of the listed players by id (the ids the rows' check boxes keep); clear() selects
     * all, close() removes all.
     */
    private final SelectionHandler selectionHandler = new SelectionHandler() {
        @Override
        public void add(Object o) {
            selected.add(((PublicPlayer) o).getId());
        }

        @Override
        public boolean isActive() {
            List listed = listedIds();
            // Select-all counts as active only when every listed id is selected. For example,
            // listed [5, 9] with selected {5, 9, 12} is active, while an empty list never is.
            return !listed.isEmpty() && selected.containsAll(listed);
        }

        @Override
        public void clear() {
            // Adds rather than replaces, so ids that are already selected stay.
            selected.addAll(listedIds());
        }

        @Override
        public Set getItems() {
            return selected;
        }

        @Override
        public void close() {
            selected.clear();
        }

        @Override
        public void remove(Object item) {
            selected.remove(((PublicPlayer) item).getId());
        }
    };

    /** Lets the player pick the receivers of a message among the given players. */
    public static void show(Controller controller, Players players) {
        Bundle args = new Bundle(2);
        args.putInt("mode", MODE_MESSAGE);
        args.putSerializable("players", players);
        controller.openController(AllianceMemberSelectionController.class, args);
    }

    /** Lets the player pick players to add to the discussion. */
    public static void openMemberSelection(Controller controller, Players players, String discussionId) {
        Bundle args = new Bundle(3);
        args.putInt("mode", MODE_DISCUSSION);
        args.putSerializable("players", players);
        args.putString("discussionId", discussionId);
        controller.openController(AllianceMemberSelectionController.class, args);
    }

    @Override
    public String getTag() {
        return "AllianceMemberSelectionController";
    }

    @Override
    protected int getTitleResId() {
        return R.string.select_members;
    }

    @Override
    public void readArguments() {
        Bundle args = getArguments();
        this.mode = args.getInt("mode", MODE_MESSAGE);
        this.players = (Players) args.getSerializable("players");
        // A missing player list becomes an empty one, so listedIds and selectedPlayers never meet
        // null.
        if (this.players == null) {
            this.players = new Players();
        }
        this.discussionId = args.getString("discussionId");
    }

    @Override
    protected void createModels() {
        this.selectionDataSource = new AllianceMemberSelectionDataSource();
        this.selectionDataSource.setMode(this.mode);
        this.selectionDataSource.setPlayers(this.players);
        this.selectionListener = new AllianceMemberSelectionEventListener(this, this.selectionHandler);
    }

    @Override
    public void setupButtons() {
        // Only discussion mode gets a submit button.
        if (this.mode == MODE_DISCUSSION) {
            setRightButton(R.drawable.button_submit, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onFinish();
                }
            });
        }
    }

    @Override
    protected List createSections() {
        List sections = new ArrayList(1);
        this.selectionDataSource.loadSections(getContext());
        sections.add(new AllianceMemberSelectionSection(this.selectionDataSource, getSectionContext(),
                this.selectionListener, this.selectionHandler));
        return sections;
    }

    /** The ids of the players shown for selection (without the own player when writing). */
    private List listedIds() {
        List listed = new ArrayList(this.players.size());
        int selfId = getSession().player.getId();
        for (Object o : this.players) {
            PublicPlayer player = (PublicPlayer) o;
            // Writing leaves out the own player; in discussion mode everyone counts. For example,
            // players 5, 7 and 9 with own id 7 give [5, 9] when writing and [5, 7, 9] otherwise.
            if (this.mode != MODE_MESSAGE || player.getId() != selfId) {
                listed.add(player.getId());
            }
        }
        return listed;
    }

    /** The selected players; the rows' check boxes also put their ids in the selection. */
    private Players selectedPlayers() {
        // Sized by the selection but filled in the order of players; selected ids that match no
        // given player are dropped.
        Players result = new Players(this.selected.size());
        for (Object o : this.players) {
            if (this.selected.contains(((PublicPlayer) o).getId())) {
                result.add((PublicPlayer) o);
            }
        }
        return result;
    }

    /** Opens the message editor for the selected players. */
    public void onWriteMessage() {
        // Nothing happens while the selection is empty.
        if (this.selected.isEmpty()) {
            return;
        }
        MultiLineController.show(this, selectedPlayers());
    }

    /** Adds the selected players to the discussion and closes the screen. */
    public void onFinish() {
        // With nothing chosen, or without a discussion id, the screen just closes.
        if (this.selected.isEmpty() || this.discussionId == null) {
            popController();
            return;
        }
        // Copies the ids, so later changes to selected cannot alter what the request sends.
        final Set ids = new HashSet(this.selected);
        final BkSession session = getSession();
        executeRequest(new NetworkRequest() {
            @Override
            public void execute() throws NetworkException {
                session.addDiscussionMembers(AllianceMemberSelectionController.this.discussionId, ids);
            }

            @Override
            public void onFinish() {
                popController();
            }
        });
    }

    /** Rebinds the rows of the given class and type. */
    public int reloadItems(Class cls, int type) {
        return refreshCells(cls, type);
    }
}
