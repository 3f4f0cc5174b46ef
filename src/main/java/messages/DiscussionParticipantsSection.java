/*
 * Binds participant rows to their views. Each row shows the name, prefixed by the rank when one is
 * set, a role or player icon and the point total. It ends in either a selection check box or an
 * arrow, depending on whether the data source is in edit mode. The selection set is shared with
 * the caller, and the check boxes are tied to it by player id.
 */
package messages;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.PublicPlayer;
import com.dorrefen.bk.model.alliance.Alliance;
import com.dorrefen.bk.util.AlliancePermission;

import binding.BaseSection;
import app.section.cell.PrimaryCell;
import sectionlist.SectionItem;
import sectionlist.ToggleSection;
import app.util.AppLogger;

import java.util.Set;

public class DiscussionParticipantsSection extends BaseSection {

    private final ToggleSection participantsSource;
    private final Set selection;

    public static class Participant {

        public final PublicPlayer player;
        public final int rank;

        public Participant(PublicPlayer player2, int rank2) {
            this.player = player2;
            this.rank = rank2;
        }
    }

    public DiscussionParticipantsSection(ToggleSection dataSource, BkActivity actvity, EventListener eventListener, Set selection2) {
        super(dataSource, actvity, eventListener);
        this.participantsSource = dataSource;
        this.selection = selection2;
    }

    /**
     * Members of the given alliance get the icon for their alliance permission; everyone else gets
     * the generic player icon.
     */
    public static int getPlayerIcon(Alliance alliance, PublicPlayer player) {
        if (alliance.hasMember(player.getId())) {
            return AlliancePermission.getIconResource(player.getAlliancePermission());
        }
        return R.drawable.button_player;
    }

    @Override
    public void bindView(View view, SectionItem item) {
        if (item.getType() != 0) {
            AppLogger.logWarning("DiscussionParticipantsSection", "Unexpected SubType" + item.getType(), new IllegalStateException("Unexpected SubType" + item.getType()));
            return;
        }
        PrimaryCell cell = (PrimaryCell) view;
        Participant participant = (Participant) item.getPayload();
        boolean hasRank = participant.rank != -1;
        // With rank 3, the text reads "3. " followed by the name; a rank of -1 leaves just the
        // name.
        cell.setPrimaryText((hasRank ? participant.rank + ". " : "") + participant.player.getDisplayName(this.context));
        // The current player is highlighted only in ranked lists.
        if (hasRank && participant.player.isSamePlayer(this.context.session.player)) {
            cell.setPrimaryTextColorRes(R.color.darkgreen);
        }
        cell.setLeftIcon(getPlayerIcon(this.context.session.player.getAlliance(), participant.player));
        cell.setSecondaryText(this.context.getString(R.string.xd_points, Integer.valueOf(participant.player.getPoints())));
        // Edit mode is read from the data source on every bind, so rows rebound after a toggle
        // switch between a check box and an arrow.
        if (this.participantsSource.getEnabled()) {
            cell.setRightCheckBox(this.selection, participant.player.getId(), true);
        } else {
            cell.setRightIcon(R.drawable.clickable_arrow);
        }
    }
}
