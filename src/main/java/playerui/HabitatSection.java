/*
 * Fills each row view of the player profile head according to the row type HabitatModel set,
 * reading the PublicPlayer from the row's payload. Every view must be a PrimaryCell. Player and
 * alliance names pass through the context's text parser before they are shown.
 */
package playerui;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.PublicPlayer;

import app.section.cell.PrimaryCell;
import app.util.AppLogger;
import binding.BaseSection;
import sectionlist.Itemized;
import sectionlist.SectionItem;

/**
 * Binds the rows of a {@link HabitatModel}: the player with points and rank, the alliance, and
 * the number of castles.
 */
public class HabitatSection extends BaseSection {

    public HabitatSection(Itemized itemized, BkActivity activity, EventListener listener) {
        super(itemized, activity, listener);
    }

    @Override
    public void bindView(View view, SectionItem item) {
        PrimaryCell cell = (PrimaryCell) view;
        PublicPlayer player = (PublicPlayer) item.getPayload();
        switch (item.getType()) {
            case HabitatModel.PLAYER:
                // The name goes through the text parser rather than being set directly, so any
                // markup the parser understands is rendered.
                cell.setPrimaryText(context.getTextParser().parse(player.getName(context)));
                cell.setSecondaryText(context.getString(R.string.xd_points, player.getPoints()));
                // The rank sits next to a clickable arrow because tapping this row opens the
                // ranking in HabitatListener.
                cell.setRightTextWithIcon(R.drawable.clickable_arrow, String.valueOf(player.getRank()));
                break;
            case HabitatModel.ALLIANCE:
                // Same alliance check as the row's selectability in HabitatModel, so the arrow
                // appears exactly when the row can be tapped.
                if (player.hasAlliance()) {
                    cell.setPrimaryText(context.getTextParser().parse(player.getAllianceName(context)));
                    cell.setRightIcon(R.drawable.clickable_arrow);
                } else {
                    cell.setPrimaryText(R.string.no_alliance);
                    // Passing resource 0 shows no right icon for a player without an alliance.
                    cell.setRightIcon(0);
                }
                break;
            case HabitatModel.HABITATS:
                cell.setPrimaryText(R.string.castles);
                // The count is the length of the player's habitat id array; for three ids the cell
                // shows "3".
                cell.setRightText(String.valueOf(player.getHabitatIds().length));
                break;
            default:
                // An unknown type is logged as a warning with an exception attached for its stack
                // trace, and the cell is left as it was.
                String message = "Unexpected SubType" + item.getType();
                AppLogger.logWarning("HabitatSection", message, new IllegalStateException(message));
        }
    }
}
