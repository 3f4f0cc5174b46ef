/*
 * Builds the rows of one alliance report's detail screen, starting with a type-0 header and then
 * adding labelled rows that depend on the report's type. Player rows use type 1, the alliance type
 * 2, diplomacy values type 3 and permission rows type 4, which BriroRiaDetailSection binds and
 * BriroRiaDetailEventListener acts on. setReport must be given a non-null report before populate,
 * because the report type is read directly.
 */
package elrevel;

import android.util.Pair;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.alliance.BriroRia;
import com.dorrefen.bk.util.AlliancePermission;

import app.section.cell.SectionCellFactory;

import java.util.ArrayList;

import sectionlist.BaseSection;
import sectionlist.SectionItem;

public class BriroRiaDetailsSource extends BaseSection {

    private BriroRia report;

    @Override
    public SectionCellFactory getViewType(int type) {
        switch (type) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                return SectionCellFactory.spacerFactory;
        }
        return null;
    }

    public void populate(BkContext context) {
        items = new ArrayList<SectionItem>();
        // The header row is marked not selectable.
        items.add(newObjectItem(0, report)
                .setSelectable(false)
                .build());
        switch (report.type) {
            case PERMISSION_CHANGED:
                items.add(SectionItem.SectionItems.infoText(context.getString(R.string.from_player)));
                items.add(newObjectItem(1, report.sendingPlayer).build());
                items.add(SectionItem.SectionItems.infoText(context.getString(R.string.to_player)));
                items.add(newObjectItem(1, report.receivingPlayer).build());
                items.add(SectionItem.SectionItems.infoText(context.getString(R.string.new_permissions)));
                // Each permission gets its own row paired with the new value. With N permissions
                // this case builds 7 + 2N rows: the header, two labels with two players, two
                // section labels and the two lists.
                for (AlliancePermission permission : AlliancePermission.values())
                    items.add(newObjectItem(4, Pair.create(permission, report.variables.newValue)).setSelectable(false).build());
                items.add(SectionItem.SectionItems.infoText(context.getString(R.string.old_permissions)));
                for (AlliancePermission permission : AlliancePermission.values())
                    items.add(newObjectItem(4, Pair.create(permission, report.variables.oldValue)).setSelectable(false).build());
                return;
            case INVITATION_SENT:
            // Invitation and dismissal reports share one layout of sender and receiver, which is
            // five rows including the header.
            case PLAYER_DISMISSED:
                items.add(SectionItem.SectionItems.infoText(context.getString(R.string.from_player)));
                items.add(newObjectItem(1, report.sendingPlayer).build());
                items.add(SectionItem.SectionItems.infoText(context.getString(R.string.to_player)));
                items.add(newObjectItem(1, report.receivingPlayer).build());
                return;
            case DIPLOMACY_CHANGED:
                items.add(SectionItem.SectionItems.infoText(context.getString(R.string.from_player)));
                items.add(newObjectItem(1, report.sendingPlayer).build());
                items.add(SectionItem.SectionItems.infoText(context.getString(R.string.for_alliance)));
                // The alliance payload becomes a type-2 row; BriroRiaDetailSection shows its name
                // only if it is a RankingEntry.
                items.add(newObjectItem(2, report.variables.alliance).build());
                items.add(SectionItem.SectionItems.infoText(context.getString(R.string.new_diplomacy_relationship)));
                items.add(newObjectItem(3, report.variables.newDiplomacy).build());
                items.add(SectionItem.SectionItems.infoText(context.getString(R.string.old_diplomacy_relationship)));
                items.add(newObjectItem(3, report.variables.oldDiplomacy).build());
                return;
            default:
                // Any other report type shows only the sender, which is three rows including the
                // header.
                items.add(SectionItem.SectionItems.infoText(context.getString(R.string.from_player)));
                items.add(newObjectItem(1, report.sendingPlayer).build());
                break;
        }
    }

    public void setReport(BriroRia report) {
        this.report = report;
    }
}
