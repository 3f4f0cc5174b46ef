/*
 * Fills each alliance menu cell with its label, icon and right-hand value, according to the item
 * type set by AllianceMenuBuilder. Most rows cast the view to PrimaryCell and show a label with a
 * clickable arrow. Counts come from the item's payload, from the session, or from both. The form
 * row instead configures an InputCell for text submission. Unknown types are only logged.
 */
package app.alliance4;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.model.alliance.Alliance;
import com.dorrefen.bk.model.alliance.PublicAlliance;

import app.section.cell.InputCell;
import app.section.cell.PrimaryCell;

import java.util.List;

import app.util.AppLogger;
import app.util.TextFormats;

import sectionlist.Itemized;
import sectionlist.SectionItem;

import binding.BaseSection;

/**
 * Section Binder for the alliance menu. This binder fills
 * the cell with the associated data.
 */
public class AllianceSectionBinder extends BaseSection {

    /**
     * All three arguments go straight to the base class; this.context.session is read later when
     * counts are bound.
     */
    public AllianceSectionBinder(Itemized itemized, BkActivity context, BaseSection.EventListener listener) {
        super(itemized, context, listener);
    }

    /**
     * In each case the view is cast to the class the row's factory is expected to create:
     * InputCell for the form row and PrimaryCell for every other type.
     */
    @Override
    public void bindView(View view, SectionItem item) {
        switch (item.getType()) {
            case AllianceMenuBuilder.ALLIANCE_PROFILE:
                PrimaryCell primaryCell = (PrimaryCell) view;
                primaryCell.setPrimaryText(R.string.profile);
                primaryCell.setRightIcon(R.drawable.clickable_arrow);
                break;
            case AllianceMenuBuilder.ALLIANCE_MEMBER:
                // mitglieder alliance - anzahl
                primaryCell = (PrimaryCell) view;
                Alliance alliance = (Alliance) item.getPayload();
                primaryCell.setPrimaryText(R.string.members);
                // The right text is the member count turned into a decimal string and shown beside
                // the arrow.
                primaryCell.setRightTextWithIcon(R.drawable.clickable_arrow, String.valueOf(alliance.getMemberCount()));
                break;
            case AllianceMenuBuilder.ALLIANCE_POINTS:
                // points d alliance
                primaryCell = (PrimaryCell) view;
                // The payload is the Alliance, but only its points are used. They are shown
                // without an arrow because this row is not selectable.
                final PublicAlliance a = (Alliance)item.getPayload();
                primaryCell.setPrimaryText(R.string.points);
                primaryCell.setRightText(String.valueOf(a.getPoints()));
                break;
            case AllianceMenuBuilder.ALLIANCE_RANKING:
                // ranking d alliance
                primaryCell = (PrimaryCell) view;
                final Alliance b = (Alliance)item.getPayload();
                primaryCell.setPrimaryText(R.string.rank);
                // The rank is read from the same Alliance payload and shown next to the arrow.
                primaryCell.setRightTextWithIcon(R.drawable.clickable_arrow, String.valueOf(b.getRank()));
                break;
            case AllianceMenuBuilder.ALLIANCE_CHAT:
                primaryCell = (PrimaryCell) view;
                primaryCell.setPrimaryText(R.string.chat);
                primaryCell.setRightIcon(R.drawable.clickable_arrow);
                break;
            case AllianceMenuBuilder.ALLIANCE_FORUM:
                primaryCell = (PrimaryCell) view;
                alliance = (Alliance) item.getPayload();
                primaryCell.setPrimaryText(R.string.forum);
                // The forum value pairs the session's acknowledged count with the alliance's
                // thread count. For example, 3 and 10 are passed to formatFraction in that order.
                int readCount = this.context.session.getAcknowledgedCount();
                int threadCount = alliance.getForumThreadCount();
                String threads = TextFormats.formatFraction(readCount, threadCount);
                primaryCell.setRightTextWithIcon(R.drawable.clickable_arrow, threads);
                break;
            case AllianceMenuBuilder.ALLIANCE_REPORT:
                primaryCell = (PrimaryCell) view;
                primaryCell.setPrimaryText(R.string.reports);
                primaryCell.setRightIcon(R.drawable.clickable_arrow);
                break;
            case AllianceMenuBuilder.ALLIANCE_CASTLE_RESERVATION:
                primaryCell = (PrimaryCell) view;
                primaryCell.setPrimaryText(R.string.castle_reservations);
                // The reservation value is the size of the start reservation list over the size of
                // the max reservation list, both looked up against the session database. For
                // example, sizes 2 and 5 are passed to formatFraction as 2 and 5.
                BkSession m = this.context.session;
                List<Integer> startCastleReservations = m.player.getStartCastleReservations(m.database);
                m = this.context.session;
                List<Integer> maxCastleReservations = m.player.getMaxCastleReservations(m.database);
                primaryCell.setRightTextWithIcon(R.drawable.clickable_arrow, TextFormats.formatFraction(startCastleReservations.size(), maxCastleReservations.size()));
                break;
            case AllianceMenuBuilder.ALLIANCE_DIPLOMACY:
                // Diplomatie
                primaryCell = (PrimaryCell) view;
                alliance = (Alliance) item.getPayload();
                primaryCell.setPrimaryText(R.string.diplomacy);
                // Shows the number of entries in the alliance's diplomacy collection.
                primaryCell.setRightTextWithIcon(R.drawable.clickable_arrow, String.valueOf(alliance.getDiplomacies().size()));
                break;
            case AllianceMenuBuilder.ALLIANCE_INVITATIONS:
                primaryCell = (PrimaryCell) view;
                alliance = (Alliance) item.getPayload();
                primaryCell.setPrimaryText(R.string.invitations_applications);
                // Invitations and applications are summed into one count, so 3 invitations and 2
                // applications show 5.
                primaryCell.setRightTextWithIcon(R.drawable.clickable_arrow, String.valueOf(alliance.getInvitations().size() + alliance.getApplications().size()));
                break;
            case AllianceMenuBuilder.ALLIANCE_DISBAND:
                primaryCell = (PrimaryCell) view;
                // The disband and leave rows set only a label, with no arrow or count.
                primaryCell.setPrimaryText(R.string.disband_alliance);
                break;
            case AllianceMenuBuilder.ALLIANCE_LEAVE:
                primaryCell = (PrimaryCell) view;
                primaryCell.setPrimaryText(R.string.leave_alliance);
                break;
            case AllianceMenuBuilder.ALLIANCE_FORM:
                InputCell inputCell = (InputCell) view;
                inputCell.setPrimaryText(R.string.nickname);
                inputCell.setLeftIcon(R.drawable.button_alliance);
                // The edit text is reset to empty on every bind. enableSubmit lets this row raise
                // the text submit that the listener passes to renameAlliance.
                inputCell.setRightEditText("");
                inputCell.enableSubmit();
                break;
            case AllianceMenuBuilder.ALLIANCE_RANKINGS_APPLICATION:
                primaryCell = (PrimaryCell) view;
                primaryCell.setPrimaryText(R.string.ranking);
                primaryCell.setRightIcon(R.drawable.clickable_arrow);
                break;
            case AllianceMenuBuilder.ALLIANCE_CLASHES:
                primaryCell = (PrimaryCell) view;
                // The payload is the boxed clash total from the builder, not an Alliance.
                int clashCount = (Integer) item.getPayload();
                primaryCell.setPrimaryText(R.string.clashes);
                primaryCell.setRightTextWithIcon(R.drawable.clickable_arrow, String.valueOf(clashCount));
                break;
            case AllianceMenuBuilder.ALLIANCE_APPLICATION:
                primaryCell = (PrimaryCell) view;
                // Application rows carry a PublicAlliance: its name becomes the label and its
                // points the right-hand value.
                final PublicAlliance allianceTag = (PublicAlliance)item.getPayload();
                primaryCell.setPrimaryText(allianceTag.getName());
                primaryCell.setLeftIcon(R.drawable.button_alliance);
                primaryCell.setRightTextWithIcon(R.drawable.clickable_arrow, String.valueOf(allianceTag.getPoints()));

                break;
            case AllianceMenuBuilder.ALLIANCE_ONLY_RANKINGS:
                primaryCell = (PrimaryCell) view;
                primaryCell.setPrimaryText(R.string.alliance_rankings);
                primaryCell.setRightIcon(R.drawable.clickable_arrow);
                break;
            case AllianceMenuBuilder.ALLIANCE_HELP:
                primaryCell = (PrimaryCell) view;
                primaryCell.setPrimaryText(R.string.alliance_help);
                alliance    = (Alliance)item.getPayload();
                // The right value is the alliance's help count.
                primaryCell.setRightTextWithIcon(R.drawable.clickable_arrow, String.valueOf(alliance.getHelpCount()));
                break;
            default:
                String errorMsg = "Unexpected SubType" + item.getType();
                // Only logs, so the view keeps whatever it showed before.
                AppLogger.logWarning("AllianceSection", errorMsg, new IllegalStateException(errorMsg));
                break;
        }
    }
}
