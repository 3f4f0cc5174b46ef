/*
 * Builds the rows of the alliance help menu for the player given to setPlayer and maps row types
 * to cell factories: 1 header, 2 description, 3 player, 4 premium action, 5 free action.
 * buildItems must run after setPlayer; a missing or invalid player yields only a "not possible"
 * text. Otherwise, after the player row, the first matching check picks one explanatory text, or,
 * when help is possible, a footer with the help date followed by action rows gated by game config
 * flags. Each action row gets its payload, enabled state and date from an ActionItem made by
 * premiumHelpAction or freeHelpAction, which compare the current time with dates on the player.
 */
package alliance.help;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.AllianceHelpPlayer;
import com.dorrefen.bk.model.BkDeviceDate;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.model.GameConfig;
import com.dorrefen.bk.model.Player;

import app.section.cell.SectionCellFactory;

import java.util.ArrayList;

import sectionlist.BaseSection;
import sectionlist.SectionItem;

public class AllianceHelpMenu extends BaseSection {

    /**
     * Null until setPlayer is called; buildItems treats null like an invalid player.
     */
    private AllianceHelpPlayer player;

    private static AllianceHelpSection.ActionItem defaultAction(final AllianceHelpPlayer player) {
        return AllianceHelpSection.ActionItem.ofPlayer(player);
    }

    /**
     * Define the free help action.
     * <p>
     * The button is disabled while subjects are required, and shows the date
     * until which free help is not yet available.
     */
    protected static AllianceHelpSection.ActionItem freeHelpAction(final BkContext context, final AllianceHelpPlayer player) {
        // Now is read once so every comparison in this call uses the same instant.
        final BkDeviceDate now = BkDeviceDate.now();
        final BkDeviceDate freeHelpDate = player.getFreeHelpAvailableDate();
        // status 1: required subjects are missing
        if (player.getHelpStatus() == 1) {
            return requiredSubjectsAction(context, player);
        }
        // A null or past date falls through to the enabled default; e.g. available at 10:00 gives
        // a disabled row showing 10:00 at 9:30 and an enabled row at 10:05.
        if (freeHelpDate != null && now.before(freeHelpDate)) {
            return AllianceHelpSection.ActionItem.ofDate(freeHelpDate, player);
        }
        return defaultAction(player);
    }

    /**
     * Define the premium help action.
     * <p>
     * The button is disabled while subjects are required, and shows the date
     * until which premium help is not yet available or its cost is reduced.
     */
    protected static AllianceHelpSection.ActionItem premiumHelpAction(final BkContext context, final AllianceHelpPlayer player) {
        final BkDeviceDate now = BkDeviceDate.now();
        final BkDeviceDate premiumHelpDate = player.getPremiumHelpAvailableDate();
        final BkDeviceDate reducedCostDate = player.getReducedCostDate();
        // status 1: required subjects are missing
        if (player.getHelpStatus() == 1) {
            return requiredSubjectsAction(context, player);
        }
        // The availability date is checked before the reduced cost date, so a locked row never
        // shows the discount text.
        if (premiumHelpDate != null && now.before(premiumHelpDate)) {
            return AllianceHelpSection.ActionItem.ofDate(premiumHelpDate, player);
        }
        if (reducedCostDate != null && now.before(reducedCostDate)) {
            // Unlike ofDate, ofDateAndText keeps the row enabled, showing the reduced cost text
            // from settings together with the date.
            return AllianceHelpSection.ActionItem.ofDateAndText(reducedCostDate, context.getString(R.string.alliance_help_reduced_cost, context.session.settings.allianceHelpReducedCost), player);
        }
        return defaultAction(player);
    }

    private static AllianceHelpSection.ActionItem requiredSubjectsAction(final BkContext context, final AllianceHelpPlayer player) {
        return AllianceHelpSection.ActionItem.ofTextAndColor(context.getString(R.string.required_subjects), R.color.red, player);
    }

    @Override
    public SectionCellFactory getViewType(int position) {
        // The cases match the item types used in buildItems; any other value gets null.
        switch (position) {
        case 1:
        case 3:
        case 4:
        case 5:
            return SectionCellFactory.primaryFactory;
        case 2:
            return SectionCellFactory.descriptionFactory;
        default:
            return null;

        }
    }


    public void buildItems(BkContext context) {
        // The list is replaced on each call, so rebuilding drops all earlier rows.
        items = new ArrayList<>();
        // Header and description rows carry no payload and are disabled.
        items.add(newObjectItem(1, null).setEnabled(false).build());
        items.add(newObjectItem(2, null).setEnabled(false).build());

        if (null != player && player.isValid()) {
            items.add(newObjectItem(3, player).build());

            BkSession session = context.session;
            GameConfig settings = session.settings;
            int minimumDaysAlive = settings.allianceHelpMinimumDays;
            Player currentPlayer = session.player;
            boolean canHelp = currentPlayer.meetsHelpRequirement(minimumDaysAlive);

            // The order sets priority: status 2, then a player who cannot be helped, then one
            // already helped, then the current player's day requirement; only the first match adds
            // a text.
            if (player.getHelpStatus() == 2) {
                items.add(SectionItem.SectionItems.text(context.getString(R.string.alliance_help_info2, player.getName(context))));
            } else if (!player.canBeHelped()) {
                items.add(SectionItem.SectionItems.text(context.getString(R.string.alliance_help_error_popup)));
            } else if (session.player.hasHelped(player)) {
                items.add(SectionItem.SectionItems.text(context.getString(R.string.alliance_help_info3)));
            } else if (!canHelp) {
                items.add(SectionItem.SectionItems.text(context.getString(R.string.alliance_help_info1, minimumDaysAlive)));
            } else {
                // The help date is read only in this branch, after all blocking checks have
                // passed.
                BkDeviceDate helpDate = player.getHelpDate();

                items.add(SectionItem.SectionItems.infoText(context.getString(R.string.alliance_help_footer, player.getName(context), helpDate.formatDateTime(context))));
                items.add(SectionItem.SectionItems.spacer());

                items.add(SectionItem.SectionItems.infoText(context.getString(R.string.actions)));

                // The premium row goes before the free one; either or both are left out when their
                // config flag is off.
                if (settings.premiumAllianceHelpEnabled) {
                    final AllianceHelpSection.ActionItem premiumHelpAction = premiumHelpAction(context, player);
                    // Enabled state and date are copied onto the list item, while the ActionItem
                    // itself becomes the payload read by the binder and the event listener.
                    items.add(this.newObjectItem(4, premiumHelpAction)
                            .setEnabled(premiumHelpAction.isEnabled()).setDate(premiumHelpAction.getDate()).build());
                }

                if (settings.freeAllianceHelpEnabled) {
                    final AllianceHelpSection.ActionItem freeHelpAction = freeHelpAction(context, player);
                    items.add(this.newObjectItem(5, freeHelpAction)
                            .setEnabled(freeHelpAction.isEnabled()).setDate(freeHelpAction.getDate()).build());
                }
            }
        } else {
            items.add(SectionItem.SectionItems.text(context.getString(R.string.action_not_possible)));
        }
    }

    public void setPlayer(AllianceHelpPlayer player) {
        this.player = player;
    }
}
