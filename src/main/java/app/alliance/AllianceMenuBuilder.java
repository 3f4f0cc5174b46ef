/*
 * Builds the rows of an alliance profile screen from the alliance given to setAlliance, the
 * session player and the session settings, and maps row type numbers to cell factories.
 * buildMenuItems rebuilds the items list from scratch on each call. It picks rows by whether the
 * player belongs to the shown alliance, the player's permission bits, and the player's sharings,
 * invitations and applications. The numbers it passes to newObjectItem are the same ones
 * getViewType switches on.
 */
package app.alliance;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.alliance.Alliance;
import com.dorrefen.bk.model.alliance.AllianceSharing;
import com.dorrefen.bk.model.alliance.PublicAlliance;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.util.AlliancePermission;

import app.section.cell.SectionCellFactory;

import java.util.ArrayList;
import java.util.List;

import sectionlist.BaseSection;
import sectionlist.SectionItem;

public class AllianceMenuBuilder extends BaseSection {

    /**
     * Must be set with setAlliance before buildMenuItems; while it is null the built list stays
     * empty.
     */
    private PublicAlliance alliance;

    @Override
    public SectionCellFactory getViewType(int position) {
        // Type 0 gets an input cell, 6 a slider, and 7 to 17 plus 21 buttons. Types 1 to 5 and 18
        // to 20 get the spacer factory, and any other number returns null.
        switch (position) {
            case 0:
                return SectionCellFactory.inputFactory;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 18:
            case 19:
            case 20:
                return SectionCellFactory.spacerFactory;
            case 6:
                return SectionCellFactory.sliderFactory;
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 21:
                return SectionCellFactory.buttonFactory;
            default:
                return null;
        }
    }

    public void buildMenuItems(BkContext bkContext) {
        items = new ArrayList<>();

        if (alliance != null) {
            Player player = bkContext.session.player;
            // Non-null only when the player's own alliance has the shown alliance's id, so later
            // checks can tell viewing one's own alliance from viewing another.
            Alliance player_alliance = (player.hasAlliance() && alliance.getAllianceId() == player.getAlliance().getAllianceId()) ? player.getAlliance() : null;
            boolean playerHasAlliance = player_alliance != null;
            int player_permission = player.getPermissions();

            // Only a member of the shown alliance with the disband permission gets the editable
            // type 0 row, carrying the player's Alliance. Everyone else gets type 1 with the
            // public alliance.
            if (playerHasAlliance && AlliancePermission.PERMISSION_DISBAND_ALLIANCE.isGrantedBy(player_permission)) {
                items.add(newObjectItem(0, player_alliance).build());
            } else {
                items.add(newObjectItem(1, alliance).build());
            }


            items.add(newObjectItem(2, alliance).withSelectable(false).build());
            items.add(newObjectItem(3, alliance).withSelectable(false).build());

            addHabitatCountItems();

            // The rank row is type 20 when rank categories are enabled and type 4 otherwise, never
            // both.
            if (bkContext.session.settings.rankCategoriesEnabled) {
                items.add(newObjectItem(20, alliance).build());
            } else {
                items.add(newObjectItem(4, alliance).build());
            }

            items.add(newObjectItem(5, alliance).build());

            items.add(SectionItem.SectionItems.infoText(bkContext.getString(R.string.description)));
            items.add(newObjectItem(6, alliance).withSelectable(false).withPinned(true).build());

            if (playerHasAlliance && AlliancePermission.PERMISSION_DIPLOMATIC_RELATIONS.isGrantedBy(player_permission)) {
                items.add(SectionItem.SectionItems.spacer());
                items.add(newObjectItem(7, alliance).withPinned(true).build());
            }
            items.add(SectionItem.SectionItems.spacer());

            if (bkContext.session.settings.isAllianceStatisticsEnabled()) {
                items.add(newObjectItem(21, alliance).build());
            }
            items.add(newObjectItem(8, alliance).build());

            // Sharing rows appear only for a player in a different alliance who may manage
            // sharing. For each sharing, an outgoing one involving the shown alliance adds 14, an
            // incoming one sent by it adds 12 and 13, and an incoming one addressed to it adds 15.
            if (player.hasAlliance() && player.canManageSharing() && !playerHasAlliance) {
                for (AllianceSharing allianceSharing : (List<AllianceSharing>) player.getAlliance().getSharings()) {
                    if (allianceSharing.isOutgoing() && allianceSharing.involves(alliance)) {
                        items.add(SectionItem.SectionItems.spacer());
                        items.add(newObjectItem(14, allianceSharing).build());
                    } else if (!allianceSharing.isOutgoing() && allianceSharing.getSenderAllianceId() == alliance.getAllianceId()) {
                        items.add(SectionItem.SectionItems.spacer());
                        items.add(newObjectItem(12, allianceSharing).build());
                        items.add(SectionItem.SectionItems.spacer());
                        items.add(newObjectItem(13, allianceSharing).build());
                    } else if (!allianceSharing.isOutgoing() && allianceSharing.getReceiverAllianceId() == alliance.getAllianceId()) {
                        items.add(SectionItem.SectionItems.spacer());
                        items.add(newObjectItem(15, allianceSharing).build());
                    }
                }
            }

            // A pending invitation from this alliance adds types 10 and 11 whether or not the
            // player already has an alliance, and then no application row is added.
            PublicAlliance joinedAlliance = player.getInvitations().findByAllianceId(alliance.getAllianceId());
            if (joinedAlliance != null) {
                items.add(SectionItem.SectionItems.spacer());
                items.add(newObjectItem(10, alliance).build());
                items.add(newObjectItem(11, alliance).build());
            } else if (!player.hasAlliance()) {
                items.add(SectionItem.SectionItems.spacer());
                SectionItem.SectionItemBuilder sectionItemBuilder;
                if (player.getApplications() != null && player.getApplications().contains(alliance)) {
                    sectionItemBuilder = newObjectItem(17, alliance);
                } else {
                    sectionItemBuilder = newObjectItem(16, alliance);
                }
                items.add(sectionItemBuilder.build());
            }

            // Type 9 needs membership in another alliance plus the diplomatic permission, whereas
            // type 7 needs the shown alliance to be the player's own.
            if (player.hasAlliance() && !playerHasAlliance && AlliancePermission.PERMISSION_DIPLOMATIC_RELATIONS.isGrantedBy(player_permission)) {
                items.add(SectionItem.SectionItems.spacer());
                items.add(newObjectItem(9, alliance).build());
            }
        }
    }

    /**
     * The castle row (18) shows when there are castles or when there are no fortresses, so an
     * alliance with neither still shows a castle count of 0. The fortress row (19) shows only for
     * a positive count. For example, 3 castles and 0 fortresses give only 18, 0 and 2 give only
     * 19, and 4 and 1 give both.
     */
    private void addHabitatCountItems() {
        int countOfCastles = alliance.countHabitats(PublicHabitat.Type.PublicType.CASTLE);
        int countOfFortresses = alliance.countHabitats(PublicHabitat.Type.PublicType.FORTRESS);
        if (countOfCastles > 0 || countOfFortresses == 0) {
            items.add(newObjectItem(18, countOfCastles).withSelectable(false).build());
        }
        if (countOfFortresses > 0) {
            items.add(newObjectItem(19, countOfFortresses).withSelectable(false).build());
        }
    }

    public void setAlliance(PublicAlliance alliance) {
        this.alliance = alliance;
    }

}
