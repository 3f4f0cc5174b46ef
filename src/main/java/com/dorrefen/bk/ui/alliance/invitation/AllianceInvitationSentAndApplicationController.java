/*
 * Lists the players the own alliance invited and those who applied to it, read from the session's
 * player object on each rebuild. PlayerRows builds the rows from the alliance's invitations and
 * applications. PlayerSection binds each row to a primary cell with the name, points, permission
 * icon and an arrow. rowListener opens the profile of a selected player. No network request is
 * made here.
 */
package com.dorrefen.bk.ui.alliance.invitation;

import android.view.View;

import app.section.cell.InteractiveCell;
import app.section.cell.PrimaryCell;
import app.section.cell.SectionCellFactory;

import binding.BaseSection;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.Players;
import com.dorrefen.bk.model.PublicPlayer;
import com.dorrefen.bk.model.alliance.Alliance;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.profile.player.PlayerProfileController;
import com.dorrefen.bk.util.AlliancePermission;

import java.util.ArrayList;
import java.util.List;

import sectionlist.Itemized;
import sectionlist.SectionItem;

/**
 * The players the own alliance invited and the players who applied to it; a player opens their
 * profile, where invitations are revoked and applications accepted or rejected.
 */
public class AllianceInvitationSentAndApplicationController extends ListViewController {

    private static final int ROW_PLAYER = 1;

    /**
     * Rebuilt by createSections each time, so its items match the alliance data at that moment.
     */
    private final PlayerRows rows = new PlayerRows();

    private class PlayerRows extends sectionlist.BaseSection {
        @Override
        public SectionCellFactory getViewType(int type) {
            return SectionCellFactory.primaryFactory;
        }

        void build() {
            items = new ArrayList();
            Player player = getSession().player;
            // Without an alliance, the item list stays empty and the section shows nothing.
            if (!player.hasAlliance()) {
                return;
            }
            Alliance alliance = player.getAlliance();
            // Invitations come before applications.
            addPlayers(alliance.getInvitations(), getString(R.string.invitations));
            addPlayers(alliance.getApplications(), getString(R.string.sent_application));
        }

        private void addPlayers(Players players, String header) {
            // A null or empty list adds neither a header nor rows. For example, two invitations
            // and no applications give one header and two player rows.
            if (players == null || players.isEmpty()) {
                return;
            }
            items.add(SectionItem.SectionItems.infoText(header));
            for (Object o : players) {
                // Each player row carries the list element as its payload; PlayerSection and
                // rowListener cast it to PublicPlayer, so both lists must hold PublicPlayer
                // objects.
                items.add(newObjectItem(ROW_PLAYER, o).build());
            }
        }
    }

    private static class PlayerSection extends BaseSection {
        PlayerSection(Itemized itemized, BkActivity activity, EventListener listener) {
            super(itemized, activity, listener);
        }

        @Override
        public void bindView(View view, SectionItem item) {
            // The view is cast to PrimaryCell, matching the primary factory that getViewType
            // returns for every type.
            PrimaryCell cell = (PrimaryCell) view;
            PublicPlayer player = (PublicPlayer) item.getPayload();
            // The name goes through the text formatter, and the points fill the xd_points string.
            cell.setPrimaryText(context.getTextFormatter().format(player.getName(context)));
            cell.setSecondaryText(context.getString(R.string.xd_points, player.getPoints()));
            cell.setLeftIcon(AlliancePermission.getIcon(player.getAlliancePermission()));
            cell.setRightIcon(R.drawable.clickable_arrow);
        }
    }

    private final BaseSection.EventListener rowListener = new BaseSection.EventListener() {
        @Override
        public boolean handleEvent(SectionEvent event) {
            // Only a select event on a player row opens a profile; every other event returns
            // false.
            if (event.getItem().getType() == ROW_PLAYER
                    && ((InteractiveCell) event.getView()).isSelectEvent(event)) {
                PlayerProfileController.show(AllianceInvitationSentAndApplicationController.this,
                        ((PublicPlayer) event.getItem().getPayload()).getId());
                return true;
            }
            return false;
        }
    };

    @Override
    public String getTag() {
        return "AllianceInvitationSentAndApplicationController";
    }

    @Override
    protected int getTitleResId() {
        return R.string.invitations_applications;
    }

    @Override
    public void onLoad() {
        super.onLoad();
        addTrackingType("ObType_ALLIANCE");
        addTrackingType("ObType_PLAYER");
    }

    @Override
    protected List createSections() {
        this.rows.build();
        List sections = new ArrayList(1);
        sections.add(new PlayerSection(this.rows, getSectionContext(), this.rowListener));
        return sections;
    }
}
