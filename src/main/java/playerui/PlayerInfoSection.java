/*
 * Binds each row view of a player profile button list by its int row type, and every view must be
 * a ButtonCell. Only two types read the payload: type 0 expects a PublicPlayer and type 2 a Pair
 * of an int array and a Boolean. All other types only set a fixed label, so their payload may be
 * anything.
 */
package playerui;

import android.util.Pair;
import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.PublicPlayer;

import app.section.cell.ButtonCell;
import app.util.AppLogger;
import binding.BaseSection;
import sectionlist.Itemized;
import sectionlist.SectionItem;

/**
 * Binds the rows of a player profile (app.player.PlayerProfileSection): 9 statistics, 0 the
 * player (copies the player link), 1 send a message, 2 the player's moderator permissions, 3
 * change permissions, 4 dismiss, 5 revoke the invitation, 6 invite, 7 accept and 8 reject the
 * application.
 */
public class PlayerInfoSection extends BaseSection {

    public PlayerInfoSection(Itemized itemized, BkActivity activity, EventListener listener) {
        super(itemized, activity, listener);
    }

    @Override
    public void bindView(View view, SectionItem item) {
        ButtonCell cell = (ButtonCell) view;
        switch (item.getType()) {
            // The braces keep this case's local variable out of scope in the cases that follow.
            case 0: {
                PublicPlayer player = (PublicPlayer) item.getPayload();
                cell.setPrimaryText(context.getTextParser().parse(player.getName(context)));
                cell.setSecondaryText(R.string.copy_player_link);
                break;
            }
            case 1:
                cell.setPrimaryText(R.string.send_message);
                break;
            case 2: {
                // Unchecked cast: the payload must be a Pair whose second value is not null,
                // because unboxing a null Boolean in the next lines throws NullPointerException.
                // The int array in first is not read here.
                Pair<int[], Boolean> permissions = (Pair<int[], Boolean>) item.getPayload();
                cell.setPrimaryText(R.string.moderate_forum);
                // A true second value shows the confirmation icon; false passes 0, so no right
                // icon appears.
                cell.setRightIcon(permissions.second ? R.drawable.confirmation_icon : 0);
                break;
            }
            case 3:
                cell.setPrimaryText(R.string.change_permission);
                break;
            case 4:
                cell.setPrimaryText(R.string.dismiss_member);
                break;
            case 5:
                cell.setPrimaryText(R.string.revoke_invitation);
                break;
            case 6:
                cell.setPrimaryText(R.string.invite_player);
                break;
            case 7:
                cell.setPrimaryText(R.string.accept_application);
                break;
            case 8:
                cell.setPrimaryText(R.string.reject_application);
                break;
            // The statistics row has the highest type number, yet nothing in this method depends
            // on the order of the types.
            case 9:
                cell.setPrimaryText(R.string.player_statistics_button);
                break;
            // An unknown type is logged as a warning with an IllegalStateException for its stack
            // trace, and the cell is left as it was.
            default:
                String message = "Unexpected SubType" + item.getType();
                AppLogger.logWarning("PlayerInfoSection", message, new IllegalStateException(message));
        }
    }
}
