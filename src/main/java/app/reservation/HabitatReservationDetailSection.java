/*
 * Fills the views of the habitat reservation detail list according to each item's type. Type 1
 * shows a player with a formatted name, points, a permission icon and, for another alliance, a
 * relationship icon. Types 4, 5 and 6 label the approve, reject and delete buttons. These types
 * match the ones the detail event listener reacts to, so the two switches must change together.
 */
package app.reservation;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.PublicPlayer;
import com.dorrefen.bk.util.AlliancePermission;

import binding.BaseSection;
import sectionlist.Itemized;
import sectionlist.SectionItem;
import app.section.cell.ButtonCell;
import app.section.cell.PrimaryCell;
import app.util.AppLogger;
import app.util.IconFactory;

public class HabitatReservationDetailSection extends BaseSection {

    public HabitatReservationDetailSection(final Itemized field_, final BkActivity context_, final EventListener listener_) {
        super(field_, context_, listener_);
    }

    @Override
    public void bindView(View view, SectionItem item) {
          switch (item.getType()) {
            case 1:
                // Type 1 items carry a PublicPlayer payload and must be drawn by a PrimaryCell.
                final PrimaryCell primaryCell = (PrimaryCell) view;
                final PublicPlayer player = (PublicPlayer) item.getPayload();
                primaryCell.setPrimaryText(context.getNameFormatter().format(player.getDisplayName(context)));
                primaryCell.setSecondaryText(context.getString(R.string.xd_points, player.getPoints()));
                primaryCell.setLeftIcon(AlliancePermission.getIcon(player.getPermission()));
                // The relationship icon appears only for a player in another alliance. For
                // example, with the viewer in alliance 7, a player in alliance 12 gets an icon,
                // while a player in 7 or in no alliance gets none.
                if(player.hasAlliance() && player.getAlliance().getId() != context.session.player.getAlliance().getId()){
                   primaryCell.setRightIcon(IconFactory.getRelationshipIcon(player.getAlliance().getRelationship(context.session.player)));
                }
                break;
            case 4:
                ((ButtonCell)view).setPrimaryText(R.string.approve);
                ((ButtonCell)view).setLeftIcon(R.drawable.reservation_accept);
                break;
            case 5:
                ((ButtonCell)view).setPrimaryText(R.string.reject);
                ((ButtonCell)view).setLeftIcon(R.drawable.reservation_decline);
                break;
            // Delete reuses the decline drawable, so the reject and delete buttons differ only in
            // their text.
            case 6:
                ((ButtonCell)view).setPrimaryText(R.string.delete);
                ((ButtonCell)view).setLeftIcon(R.drawable.reservation_decline);
                break;
            // Unknown types are logged and the view is left unbound.
            default:
                String message = "Unexpected SubType" + item.getType() ;
                AppLogger.logWarning("HabitatReservationDetailSection", message, new IllegalStateException(message));
        }
    }
}
