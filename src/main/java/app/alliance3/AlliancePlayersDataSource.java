/*
 * Builds the alliance member list from the players, the sort flag, the role value and the mass
 * mail switch, all set through setters before loadSections runs. An optional mass mail button row
 * and a spacer come first; the button is type 1 and carries the whole Players list. Then comes one
 * type 2 row per player, wrapped in an AllianceMemberSection.PlayerEntry. getViewType maps type 1
 * to a button cell and type 2 to a primary cell, matching the casts in AllianceMemberSection.
 */
package app.alliance3;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.Players;
import com.dorrefen.bk.model.PublicPlayer;
import com.dorrefen.bk.util.AlliancePermission;

import app.section.cell.SectionCellFactory;

import java.util.ArrayList;

import sectionlist.BaseSection;
import sectionlist.SectionItem;

public class AlliancePlayersDataSource extends BaseSection {

    private Players players;

    /**
     * When true, the list is sorted by points and each entry gets a one-based rank; otherwise
     * every rank is -1.
     */
    private boolean sortByPoints;

    /**
     * Compared in loadSections with the id of the own player's alliance.
     */
    private int selfRole;

    private boolean massMailEnabled = true;

    // region View Types

    @Override
    public SectionCellFactory getViewType(int subType) {
        switch (subType) {
            case 1:
                return SectionCellFactory.BUTTON_CELL;
            case 2:
                return SectionCellFactory.PRIMARY_CELL;
        }
        // Any other sub type gets no cell factory and yields null.
        return null;
    }

    // endregion

    // region Operations

    public void loadSections(BkContext context) {
        this.items = new ArrayList<>();

        Player selfPlayer = context.session.player;

        // Mass mail needs the switch left on and the own player in an alliance; getAlliance is
        // read only after hasAlliance passes.
        boolean canWriteMessage = massMailEnabled && selfPlayer.hasAlliance();
        if (canWriteMessage) {
            // The button is added only when the alliance id equals the value from setSelfRole and
            // the own permissions include mass mail.
            boolean isMember = selfPlayer.getAlliance().getId() == selfRole;
            boolean hasMasMailPermission = AlliancePermission.PERMISSION_MASS_MAIL.isGranted(selfPlayer.getAlliancePermission());

            if (isMember && hasMasMailPermission) {
                items.add(this.newObjectItem(1, players)
                        .build());

                items.add(SectionItem.SectionItems.spacer());
            }
        }

        // A null list adds no player rows. The sorted result goes into the local variable only;
        // the field is not reassigned.
        Players players = this.players;
        if (players != null) {
            if (sortByPoints) {
                players = players.sorted(context, Players.Sorting.POINTS);
            }
            for (int i = 0; i < players.size(); ++i) {
                PublicPlayer item = (PublicPlayer) players.getItem(i);
                int sortId = -1;
                if (this.sortByPoints) {
                    // Example: the fourth player after sorting, at i = 3, gets rank 4.
                    sortId = i + 1;
                }

                items.add(this.newObjectItem(2, new AllianceMemberSection.PlayerEntry(item, sortId))
                        .build());
            }
        }
    }

    // endregion

    // region Setter

    public void setSelfRole(int roleId) {
        selfRole = roleId;
    }

    public void setPlayers(Players players) {
        this.players = players;
    }

    public void setSortByPoints(boolean sortByPoints) {
        this.sortByPoints = sortByPoints;
    }

    public void disableMassMail() {
        this.massMailEnabled = false;
    }

    // endregion

}
