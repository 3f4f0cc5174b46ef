/*
 * Lists the members of the own alliance who asked for help. onLoad starts a request through
 * AllianceHelpApi for the alliance's needy members. Its completion stores the result in
 * needyMembers and rebuilds. createSections turns that field into rows through NeedyMembersRows
 * and wraps them in one section with rowListener. Selecting a member row opens
 * AllianceHelpPlayerController for that member's id.
 */
package com.dorrefen.bk.ui.alliance.help;

import alliance.help.AllianceHelpSection;
import app.alliance2.AllianceHelpApi;
import app.section.cell.InteractiveCell;
import app.section.cell.SectionCellFactory;

import binding.BaseSection;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.AllianceHelpPlayer;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.model.Players;
import com.dorrefen.bk.ui.alliance.help.player.AllianceHelpPlayerController;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.engine.net.NetworkException;

import java.util.ArrayList;
import java.util.List;

import network.NetworkRequest;
import sectionlist.SectionItem;

/**
 * The alliance members who asked for help; a member opens the help actions for them.
 */
public class AllianceHelpController extends ListViewController {

    /**
     * Header and description rows carry no payload; player rows carry an AllianceHelpPlayer.
     */
    private static final int ROW_HEADER = 1;
    private static final int ROW_DESCRIPTION = 2;
    private static final int ROW_PLAYER = 3;

    /**
     * Null until the request finishes, or when it returns null; an empty list means nobody is
     * listed.
     */
    private Players<AllianceHelpPlayer> needyMembers;

    /** The header, the description and one row per needy member. */
    private final NeedyMembersRows rows = new NeedyMembersRows();

    private class NeedyMembersRows extends sectionlist.BaseSection {
        @Override
        public SectionCellFactory getViewType(int type) {
            // The description row gets the description cell, while the header and player rows both
            // use the primary cell.
            return type == ROW_DESCRIPTION ? SectionCellFactory.descriptionFactory : SectionCellFactory.primaryFactory;
        }

        void build() {
            // A fresh list on each build replaces the old rows, so rebuilding never duplicates
            // them.
            items = new ArrayList();
            items.add(newObjectItem(ROW_HEADER, null).setEnabled(false).build());
            items.add(newObjectItem(ROW_DESCRIPTION, null).setEnabled(false).build());
            // Before the members have loaded, only the header and description show, with no
            // spacer.
            if (needyMembers == null) {
                return;
            }
            items.add(SectionItem.SectionItems.spacer());
            // An empty result adds one text row in place of players. For zero members the rows
            // are: header, description, spacer, text.
            if (needyMembers.isEmpty()) {
                items.add(SectionItem.SectionItems.text(getString(R.string.action_not_possible)));
            }
            for (AllianceHelpPlayer player : needyMembers) {
                items.add(newObjectItem(ROW_PLAYER, player).build());
            }
        }
    }

    /** A member row opens the help actions for that member. */
    private final BaseSection.EventListener rowListener = new BaseSection.EventListener() {
        @Override
        public boolean handleEvent(SectionEvent event) {
            // The view is cast to InteractiveCell, so player rows must be bound to such a cell.
            // Other rows and non-select events return false and are left unhandled.
            if (event.getItem().getType() == ROW_PLAYER
                    && ((InteractiveCell) event.getView()).isSelectEvent(event)) {
                AllianceHelpPlayer player = (AllianceHelpPlayer) event.getItem().getPayload();
                AllianceHelpPlayerController.show(AllianceHelpController.this, player.getId());
                return true;
            }
            return false;
        }
    };

    @Override
    public String getTag() {
        return "AllianceHelpController";
    }

    @Override
    protected int getTitleResId() {
        return R.string.alliance_help;
    }

    @Override
    public void onLoad() {
        super.onLoad();
        addTrackingType("ObType_ALLIANCE");
        loadNeedyMembers();
    }

    @Override
    protected List createSections() {
        this.rows.build();
        List sections = new ArrayList(1);
        sections.add(new AllianceHelpSection(this.rows, getSectionContext(), this.rowListener, this));
        return sections;
    }

    private void loadNeedyMembers() {
        final BkSession session = getSession();
        // Players without an alliance never send the request, so needyMembers stays null and only
        // the fixed rows show.
        if (!session.player.hasAlliance()) {
            return;
        }
        // The alliance id is read before the request starts and captured for execute.
        final int allianceId = session.player.getAlliance().getId();
        executeRequest(new NetworkRequest() {
            private Players<AllianceHelpPlayer> loaded;

            @Override
            public void execute() throws NetworkException {
                this.loaded = new AllianceHelpApi(session).getNeedyMembers(allianceId);
            }

            @Override
            public void onFinish() {
                AllianceHelpController.this.needyMembers = this.loaded;
                reloadSections();
            }
        });
    }
}
