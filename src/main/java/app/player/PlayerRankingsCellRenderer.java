/*
 * Binds ranking rows to SectionCellView cells. Type 0 and 1 rows show up and down arrows marking
 * more ranks outside the window, and type 2 rows show an AllianceRankingEntry's rank, name and
 * points. The viewer's own entry, found through the rankings controller's owner info, turns dark
 * green, the entry matching highlightedPlayerId turns red, and all others are black. Items not
 * built with SectionCellView as item class are skipped, and unknown types are logged.
 */
package app.player;

import android.view.View;

import binding.SectionRenderer;
import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.ui.profile.rank.PlayerBranoVexController;
import app.pelnefen.AllianceRankingEntry;
import sectionlist.Itemized;
import sectionlist.SectionItem;
import app.util.AppLogger;
import app.ui.section.SectionCellView;

public class PlayerRankingsCellRenderer extends SectionRenderer {
    private final int highlightedPlayerId;
    private final PlayerBranoVexController rankingsController;

    public PlayerRankingsCellRenderer(Itemized dataSource,
                                      BkActivity baseActivity,
                                      int highlightedPlayerId,
                                      PlayerBranoVexController rankingsController,
                                      EventListener eventListener) {
        super(dataSource, baseActivity, eventListener);

        this.rankingsController = rankingsController;
        this.highlightedPlayerId = highlightedPlayerId;
    }

    /**
     * Render list of player ranks.
     */
    @Override
    public void bindView(View view, SectionItem item) {
        // The view is cast only after this check, so items built with another item class are never
        // cast here.
        if (item.hasItemClass(SectionCellView.class)) {
            SectionCellView sectionCellView = (SectionCellView) view;
            switch (item.getType()) {
                // more ranks above
                case 0:
                    sectionCellView.setCenteredIcon(android.R.drawable.arrow_up_float);
                    break;
                // more ranks below
                case 1:
                    sectionCellView.setCenteredIcon(android.R.drawable.arrow_down_float);
                    break;
                // Player Profile row
                case 2:
                    AllianceRankingEntry entry = (AllianceRankingEntry) item.getPayload();
                    // Example: an entry of rank 3 gives the text "3. " followed by its name,
                    // passed through the text formatter.
                    sectionCellView.setPrimaryText(context.getTextFormatter().format(entry.rank + ". " + entry.name));
                    sectionCellView.setSecondaryText(context.getString(R.string.xd_points, entry.points));

                    // highlight this user's name in green
                    if (entry.playerId == this.rankingsController.getOwnerInfo().player.getId()) {
                        // The own-entry test comes first, so if highlightedPlayerId equals the
                        // viewer's id, that row stays green.
                        sectionCellView.setPrimaryTextColorRes(R.color.darkgreen);

                        // or the highlighted player in red
                    } else if (entry.playerId == highlightedPlayerId) {
                        // Red applies only to the highlighted id when it is not the viewer's own.
                        sectionCellView.setPrimaryTextColorRes(R.color.red);

                        // dull color for everyone else
                    } else {
                        sectionCellView.setPrimaryTextColorRes(R.color.text_black);
                    }
                    // common profile detail arrow.
                    sectionCellView.setRightIcon(R.drawable.clickable_arrow);
                    // The entry is stored as the view's tag so it can be read back from the view
                    // later.
                    sectionCellView.setTag(entry);
                    break;
                default:
                    String message = "Unexpected SubType" + item.getType();
                    AppLogger.logWarning("PlayerBranoVexSection", message, new IllegalStateException(message));
            }
        }
    }
}
