/*
 * Binds the rows of an alliance report's detail screen into PrimaryCell views, choosing the layout
 * by the type code from BriroRiaDetailsSource. Type 0 is the report header, 1 a player, 2 an
 * alliance, 3 a diplomacy state, and 4 one permission with a mark when granted. Rows of types 1
 * and 2 get a clickable arrow, matching the rows BriroRiaDetailEventListener opens profiles for.
 */
package elrevel;

import android.util.Pair;
import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.PublicPlayer;
import com.dorrefen.bk.model.alliance.BriroRia;
import com.dorrefen.bk.util.AlliancePermission;

import app.pelnefen.RankingEntry;
import app.section.cell.PrimaryCell;
import app.util.AppLogger;
import app.util.IconFactory;

import binding.BaseSection;

import sectionlist.Itemized;
import sectionlist.SectionItem;

public class BriroRiaDetailSection extends BaseSection {


    public BriroRiaDetailSection(Itemized itemized, BkActivity context, EventListener listener) {
        super(itemized, context, listener);
    }

    @Override
    public void bindView(View view, SectionItem item) {
        switch (item.getType()) {
            case 0: {
                PrimaryCell cell = (PrimaryCell) view;
                BriroRia report = (BriroRia) item.getPayload();
                cell.setPrimaryText(report.getTitle(context));
                // Unlike the report list, which shows only the time, the header shows the full
                // date and time.
                cell.setSecondaryText(report.date.formatDateTime(context));
                return;
            }
            case 1: {
                PrimaryCell cell = (PrimaryCell) view;
                PublicPlayer player = (PublicPlayer) item.getPayload();
                cell.setLeftIcon(R.drawable.button_player);
                cell.setPrimaryText(context.getTextFormatter().format(player.getName(context)));
                cell.setRightIcon(R.drawable.clickable_arrow);
                return;
            }
            case 2: {
                PrimaryCell cell = (PrimaryCell) view;
                // With any other payload the name text is not set, but both icons still are.
                if (item.getPayload() instanceof RankingEntry) {
                    RankingEntry entry = (RankingEntry) item.getPayload();
                    cell.setPrimaryText(context.getTextFormatter().format(entry.name));
                }
                cell.setLeftIcon(R.drawable.button_alliance);
                cell.setRightIcon(R.drawable.clickable_arrow);
                return;
            }
            case 3: {
                PrimaryCell cell = (PrimaryCell) view;
                // The payload must be a non-null Integer; unboxing null throws a
                // NullPointerException.
                int diplomacy = (Integer) item.getPayload();
                cell.setLeftIcon(IconFactory.diplomacyIcon(diplomacy));
                cell.setPrimaryText(IconFactory.diplomacyName(diplomacy));
                return;
            }
            case 4: {
                PrimaryCell cell = (PrimaryCell) view;
                // The pair holds the permission shown in this row and the report's permissions
                // value, old or new, that it is checked against.
                @SuppressWarnings("unchecked") Pair<AlliancePermission, Integer> payload = (Pair<AlliancePermission, Integer>) item.getPayload();
                AlliancePermission perm = payload.first;
                int permissions = payload.second;
                cell.setLeftIcon(AlliancePermission.iconOf(perm.value));
                cell.setPrimaryText(AlliancePermission.titleOf(perm.value));
                // When the permission is not granted, no right icon is set here.
                if (perm.isGrantedIn(permissions)) {
                    cell.setRightIcon(R.drawable.confirmation_action_icon);
                }
                return;
            }
            default:
                String msg = "Unexpected SubType" + item.getType();
                AppLogger.logWarning(
                        "BriroRiaDetailSection", msg, new IllegalStateException(msg));
                break;
        }
    }
}
