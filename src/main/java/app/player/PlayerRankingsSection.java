/*
 * Builds the rows of a player ranking window from the entries given to setRankings. An
 * out-of-memory flag or a minimum-points flag replaces the list with a single text row. Otherwise
 * the entries are listed, with arrow rows marking more ranks above or below. When neither flag is
 * set, setRankings must have been given a non-null list before populateItems.
 */
package app.player;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.model.PublicPlayer;
import app.pelnefen.AllianceRankingEntry;
import sectionlist.BaseSection;
import sectionlist.SectionItem;
import app.ui.section.SectionCellView;

import java.util.ArrayList;
import java.util.List;

public class PlayerRankingsSection extends BaseSection {
    private List rankings;
    private boolean outOfMemory;
    private PublicPlayer targetPlayer;
    private boolean showMinimumPoints;

    @SuppressWarnings("unchecked")
    public void populateItems(BkContext context) {
        items = new ArrayList<>();

        BkSession session = context.session;

        if (outOfMemory) {
            items.add(SectionItem.SectionItems.text(context.getString(R.string.out_of_memory)));
        } else if (showMinimumPoints) {
            String minimumPointInfo;
            // A null session or a different player selects the message naming the target, so
            // setMinimumPointsInfo must supply a non-null player.
            if (session == null || session.player.getId() != targetPlayer.getId()) {
                minimumPointInfo = context.getString(R.string.minimum_player_points_foreign_support, targetPlayer.getDisplayName
                        (context));
            } else {
                minimumPointInfo = context.getString(R.string.minimum_player_points);
            }
            items.add(SectionItem.SectionItems.text(minimumPointInfo));
        } else if (!this.rankings.isEmpty()) {
            // The first entry marks the top of the window, and the last entry's points decide the
            // down arrow.
            AllianceRankingEntry lastPlayer =
                    (AllianceRankingEntry) this.rankings.get(this.rankings.size() - 1);
            int firstRank = ((AllianceRankingEntry) this.rankings.get(0)).rank;
            items.add(SectionItem.SectionItems.spacer());

            // Example: a window starting at rank 41 gets an up arrow, and one starting at rank 1
            // does not.
            if (firstRank > 1) {
                items.add(SectionItem.ObjectItems.ofObjectWithType(SectionCellView.class, null, 0));
                items.add(SectionItem.SectionItems.spacer());
            }
            for (AllianceRankingEntry allianceRankingEntry : (List<AllianceRankingEntry>) this
                    .rankings) {
                items.add(SectionItem.ObjectItems.ofObjectWithType(SectionCellView.class,
                        allianceRankingEntry, 2));
            }

            // Example: with a minimum of 100, a last entry at 250 points adds the down arrow,
            // while one at exactly 100 does not.
            if (lastPlayer.points > session.settings.minimumPoints) {
                items.add(SectionItem.SectionItems.spacer());
                items.add(SectionItem.ObjectItems.ofObjectWithType(SectionCellView.class, null,
                        1));
                items.add(SectionItem.SectionItems.spacer());
            }
        }
    }

    public void setOutOfMemory(boolean outOfMemory) {
        this.outOfMemory = outOfMemory;
    }

    /**
     * The flag and player are stored together; the player is read only while the flag is set.
     */
    public void setMinimumPointsInfo(boolean minimumPointsNotReached, PublicPlayer player) {
        showMinimumPoints = minimumPointsNotReached;
        targetPlayer = player;
    }

    public void setRankings(List rankings) {
        this.rankings = rankings;
    }
}
