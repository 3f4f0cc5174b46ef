/*
 * Builds the three rows of a player profile head from the player given to setPlayer. loadHabitats
 * reads that player, so it must run after setPlayer, and every row gets the same PublicPlayer as
 * payload.
 */
package playerui;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.model.PublicPlayer;

import app.section.cell.SectionCellFactory;

import java.util.ArrayList;

import sectionlist.BaseSection;

/**
 * The head of a player profile: the player (points, rank), the player's alliance and the number
 * of castles. Every row carries the player.
 */
public class HabitatModel extends BaseSection {

    public static final int PLAYER = 0;
    public static final int ALLIANCE = 1;
    public static final int HABITATS = 2;

    private PublicPlayer player;

    @Override
    public SectionCellFactory getViewType(int type) {
        switch (type) {
            case PLAYER:
            case ALLIANCE:
            case HABITATS:
                // All three row types use the spacer cell factory; an unknown type gets null.
                return SectionCellFactory.spacerFactory;
            default:
                return null;
        }
    }

    public void setPlayer(PublicPlayer player) {
        this.player = player;
    }

    public void loadHabitats(BkContext context) {
        // The list is replaced before the null check, so with no player the section ends up empty
        // instead of keeping rows from an earlier player.
        items = new ArrayList<>();
        if (player == null) {
            return;
        }
        items.add(newObjectItem(PLAYER, player).build());
        // The alliance row is selectable only when there is an alliance to open, which is the same
        // check HabitatListener makes before opening it.
        items.add(newObjectItem(ALLIANCE, player).setSelectable(player.hasAlliance()).build());
        // The castle-count row is never selectable.
        items.add(newObjectItem(HABITATS, player).setSelectable(false).build());
    }
}
