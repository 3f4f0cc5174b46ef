/*
 * Binds the rows built by AlliancePlayersDataSource to their cells. Type 1 is a ButtonCell
 * labelled for mass mail. Type 2 is a PrimaryCell showing an optional rank prefix, the formatted
 * name, the points and an icon for the member's alliance permission. The nested PlayerEntry pairs
 * each player with that rank. Other types are logged and leave the view unchanged.
 */
package app.alliance3;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.PublicPlayer;
import com.dorrefen.bk.util.AlliancePermission;

import app.section.cell.ButtonCell;
import app.section.cell.PrimaryCell;
import app.util.AppLogger;

import binding.BaseSection;

import sectionlist.Itemized;
import sectionlist.SectionItem;

public class AllianceMemberSection extends BaseSection {

    // region Life-Cycle

    public AllianceMemberSection(Itemized dataSource, BkActivity context, final EventListener eventListener) {
        super(dataSource, context, eventListener);
    }

    // endregion

    // region Abstract Operations

    @Override
    public void bindView(View view, SectionItem section) {
        switch (section.getType()) {
            case 1: {
                final ButtonCell cell = (ButtonCell) view;
                cell.setPrimaryText(context.getString(R.string.send_mass_mail));
                cell.setLeftIcon(R.drawable.button_messages);

            }
            break;
            case 2: {
                final PlayerEntry playerEntry = (PlayerEntry) section.getPayload();
                final PublicPlayer player = playerEntry.player;

                final PrimaryCell cell = (PrimaryCell) view;

                // A rank of -1 means the list is unranked. The data source sets -1 when not
                // sorting by points and i + 1 when it is, so the third player of a points-sorted
                // list shows as "3. Name".
                boolean sortOrderVisible = playerEntry.rank != -1;
                String sortOrder = sortOrderVisible ? playerEntry.rank + ". " : "";

                cell.setPrimaryText(sortOrder + context.getTextFormatter().format(player.getName(context)));
                // The session's own player gets the green text only when a rank is shown.
                if (sortOrderVisible && playerEntry.player.isSamePlayer(context.session.player)) {
                    cell.setPrimaryTextColorRes(R.color.darkgreen);
                }
                cell.setSecondaryText(context.getString(R.string.xd_points, player.getPoints()));

                cell.setLeftIcon(AlliancePermission.getIcon(player.getAlliancePermission()));
            }
            break;
            default: {
                String errorMsg = "Unexpected SubType" + section.getType();
                AppLogger.logWarning(AllianceMemberSection.class.getSimpleName(), errorMsg, new IllegalStateException(errorMsg));
            }
            break;
        }
    }

    // endregion

    // region Data Operations

    public static class PlayerEntry {

        /**
         * The member shown in the row; the event listener reads its id to open the profile.
         */
        public final PublicPlayer player;

        /**
         * One-based position in the points ordering, or -1 when the list is not sorted by points.
         */
        public final int rank;

        // region Life-Cycle

        public PlayerEntry(PublicPlayer item, int sortId) {
            this.player = item;
            this.rank = sortId;
        }

        // endregion

    }

    // endregion

}
