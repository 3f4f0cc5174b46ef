/*
 * Builds the item list for the member selection screen from the mode and players set beforehand;
 * setPlayers must run before loadSections, which reads the list's size. The list is an optional
 * write-message row (mode 1 only), a spacer, the select-all row of type 3, another spacer, then
 * one checkbox row of type 0 per player. In mode 1 the session's own player gets no row.
 */
package app.alliance3;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.model.Players;
import com.dorrefen.bk.model.PublicPlayer;

import app.ui.section.SectionCellView;

import java.util.ArrayList;

import sectionlist.BaseSection;
import sectionlist.SectionItem;

public class AllianceMemberSelectionDataSource extends BaseSection {

    /**
     * Stays -1 until setMode is called; only the value 1 changes what loadSections builds.
     */
    private int mode = -1;

    private Players players;

    // region Abstract Operations

    /**
     * Creates all sections with {@link SectionItem} and adds them to the list of {@link #items}.
     *
     * @param context Global context for current session
     */
    public void loadSections(BkContext context) {
        this.items = new ArrayList<>();

        if (mode == 1) {
            this.items.add(SectionItem.Builder.ofObject(SectionCellView.class, null)
                    .setSubType(mode)
                    .build());
        }

        this.items.add(SectionItem.SectionItems.spacer());

        // The select-all row is disabled when the player list is empty.
        this.items.add(SectionItem.Builder.ofObject(SectionCellView.class, null)
                .setEnabled(players.size() > 0)
                .setSubType(3)
                .build());

        this.items.add(SectionItem.SectionItems.spacer());

        int selfId = context.session.player.getId();

        for (PublicPlayer player : (Players<PublicPlayer>) this.players) {
            int playerId = player.getId();
            // Example: in mode 1 with own id 42, the row for player 42 is skipped; in any other
            // mode player 42 is listed like the rest.
            boolean isPlayer = mode == 1 && selfId == playerId;
            if (isPlayer) {
                continue;
            }

            // The PublicPlayer payload is what the listener reads on checkbox events.
            this.items.add(SectionItem.Builder.ofObject(SectionCellView.class, player)
                    .setEnabled(false)
                    .setSubType(0)
                    .build());
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setPlayers(Players players) {
        this.players = players;
    }

    // endregion

}
