/*
 * Binds each alliance help row by type: header, description, the player row with points and info,
 * and the premium and free action rows. Action rows get fixed labels and icons, then their
 * ActionItem payload sets the enabled state, the secondary text and optionally its color.
 * ActionItem is built only through four factories that fix the player, optional text, color
 * resource, optional date and enabled flag, which the menu copies onto list items and the event
 * listener reads back for the player.
 */
package alliance.help;

import android.content.Context;
import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.AllianceHelpPlayer;
import com.dorrefen.bk.model.BkDeviceDate;

import app.listeners.SectionCommandHandler;
import app.section.cell.DescriptionCell;
import app.section.cell.PrimaryCell;
import app.util.AppLogger;

import binding.SectionBinder;

import sectionlist.Itemized;
import sectionlist.SectionItem;

public class AllianceHelpSection extends SectionBinder {

    public AllianceHelpSection(Itemized parent, BkActivity context,
                               EventListener listener, SectionCommandHandler dataCommandHandler) {
        super(parent, context, listener, dataCommandHandler);
    }

    @Override
    public void bindView(View view, SectionItem sectionItem) {

        switch (sectionItem.getType()) {
            case 1: {
                PrimaryCell primaryCell = (PrimaryCell) view;
                primaryCell.setPrimaryText(R.string.alliance_help);
                primaryCell.setLeftIcon(R.drawable.alliance_help_icon);
                break;
            }
            case 2: {
                ((DescriptionCell) view).setDescriptionText(R.string.alliance_help_description);
                break;
            }
            case 3: {
                AllianceHelpPlayer representedPlayer = (AllianceHelpPlayer) sectionItem.getPayload();
                PrimaryCell primaryCell = (PrimaryCell) view;
                primaryCell.setRightIcon(R.drawable.clickable_arrow);
                primaryCell.setLeftIcon(R.drawable.button_player);
                primaryCell.setPrimaryText(representedPlayer.getName(context));
                // Secondary text is the points string from the xd_points resource, a " - "
                // separator, then the player's info.
                primaryCell.setSecondaryText(context.getString(R.string.xd_points, representedPlayer.getPoints()) + " - "
                        + representedPlayer.getInfo());
                // A player already helped by the current user is shown in green.
                if (context.session.player.hasHelped(representedPlayer)) {
                    primaryCell.setPrimaryTextColorRes(R.color.darkgreen);
                }
                break;
            }
            case 4: {
                PrimaryCell primaryCell = (PrimaryCell) view;
                primaryCell.setPrimaryText(R.string.alliance_help_premium_button);
                primaryCell.setRightIcon(R.drawable.info_icon);
                primaryCell.setLeftIcon(R.drawable.help_your_alliance_icon);
                ((ActionItem) sectionItem.getPayload()).applyTo(primaryCell, context);
                break;
            }
            case 5: {
                PrimaryCell primaryCell = (PrimaryCell) view;
                primaryCell.setPrimaryText(R.string.alliance_help_free_button);
                primaryCell.setRightIcon(R.drawable.info_icon);
                primaryCell.setLeftIcon(R.drawable.free_help_icon);
                ((ActionItem) sectionItem.getPayload()).applyTo(primaryCell, context);
                break;
            }
            // Unknown types are logged with an exception for the stack trace but not thrown,
            // leaving the view as it was.
            default: {
                String message = "Unexpected SubType" + sectionItem.getType();
                AppLogger.logWarning("AllianceHelpPlayerSection", message, new IllegalStateException(message));
            }
        }
    }

    /**
     * Holds what an action row shows and whether it can be tapped; the player is kept so the
     * listener knows whom to help.
     */
    public static final class ActionItem {
        private final AllianceHelpPlayer player;
        private final String text;
        private final int colorRes;
        private final BkDeviceDate date;
        private boolean enabled;

        private ActionItem(AllianceHelpPlayer player, String text, int colorRes, BkDeviceDate date, boolean enabled) {
            this.player = player;
            this.text = text;
            this.colorRes = colorRes;
            this.date = date;
            this.enabled = enabled;
        }

        /**
         * Enabled with no text or date, used when nothing limits the action.
         */
        public static ActionItem ofPlayer(final AllianceHelpPlayer player) {
            return new ActionItem(player, null, 0, null, true);
        }

        /**
         * Enabled, showing a note and a date, as for the reduced cost period.
         */
        public static ActionItem ofDateAndText(final BkDeviceDate date, final String text, AllianceHelpPlayer player) {
            return new ActionItem(player, text, 0, date, true);
        }

        /**
         * Disabled and showing only the date until which the action is locked.
         */
        public static ActionItem ofDate(final BkDeviceDate date, AllianceHelpPlayer player) {
            return new ActionItem(player, null, 0, date, false);
        }

        /**
         * Disabled with a colored note and no date, as for missing required subjects.
         */
        public static ActionItem ofTextAndColor(final String text, final int colorRes, AllianceHelpPlayer allianceHelpPlayer) {
            return new ActionItem(allianceHelpPlayer, text, colorRes, null, false);
        }

        public void applyTo(final PrimaryCell primaryCell, final Context context) {
            primaryCell.setEnabled(enabled);
            // A colorRes of 0 leaves the cell's current secondary text color unchanged.
            if (this.colorRes != 0) {
                primaryCell.setSecondaryTextColorRes(colorRes);
            }

            String secondaryText;
            // Without a date the text is used as is, so ofPlayer items set a null secondary text.
            if (date == null) {
                secondaryText = text;
            } else {
                // With a date the text is prefixed when present: "Reduced cost" and a date give
                // "Reduced cost - " plus the formatted time, while a date alone gives just the
                // time.
                secondaryText = (text == null ? "" : (text + " - ")) + this.date.formatTime(context);
            }
            primaryCell.setSecondaryText(secondaryText);
        }

        public AllianceHelpPlayer getPlayer() {
            return player;
        }

        public BkDeviceDate getDate() {
            return date;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }
}
