/*
 * Builds one subtype-0 row per discussion participant, each wrapping the player and a rank.
 * setPlayers and setSortByPoints must be called before loadParticipants. With sorting on, players
 * are ordered by points and ranked from 1; otherwise the given order is kept and the rank is -1,
 * which the section treats as no rank.
 */
package messages;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.model.Players;
import com.dorrefen.bk.model.PublicPlayer;

import app.section.cell.SectionCellFactory;
import sectionlist.SectionItem;
import sectionlist.ToggleSection;

import java.util.ArrayList;
import java.util.List;

public class DiscussionParticipantsDataSource extends ToggleSection {
    private Players players;
    private boolean sortByPoints;

    @Override
    public SectionCellFactory getViewType(int subType) {
        if (subType != 0) {
            return null;
        }
        return SectionCellFactory.primaryCellFactory;
    }

    public void loadParticipants(BkContext context) {
        this.items = new ArrayList();
        // A null player set leaves an empty list rather than no list.
        if (this.players != null) {
            Players players2 = this.players;
            if (this.sortByPoints) {
                players2 = players2.sorted(context, Players.Sorting.POINTS);
            }
            for (int i = 0; i < players2.size(); i++) {
                PublicPlayer player = (PublicPlayer) players2.getPlayer(i);
                // The rank follows the position in the sorted list, so the third player by points
                // gets 3.
                int rank = this.sortByPoints ? i + 1 : -1;
                List<SectionItem> sectionItems = this.items;
                sectionItems.add(newObjectItem(0, new DiscussionParticipantsSection.Participant(player, rank)).build());
            }
        }
    }

    public void setPlayers(Players players2) {
        this.players = players2;
    }

    public void setSortByPoints(boolean sortByPoints2) {
        this.sortByPoints = sortByPoints2;
    }

    /** While editing, rows are picked by their check boxes instead of being opened. */
    public void setEditMode(boolean editMode) {
        setEnabled(editMode);
    }
}
