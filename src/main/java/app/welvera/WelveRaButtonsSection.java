/*
 * Builds the rows of the support bridge button list for the bridge and mode set beforehand through
 * setBridge and setAllianceMode. In alliance mode the rows are a spacer, an optional alliance help
 * block, publish, copy when published, then calculate and save separated by spacers; otherwise
 * only a spacer and save. getViewType maps each of the five button subtypes to the button cell
 * factory.
 */
package app.welvera;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;

import app.section.cell.SectionCellFactory;

import java.util.ArrayList;

import app.util.ArrayUtils;
import sectionlist.BaseSection;
import sectionlist.SectionItem;

/**
 * Shows the buttons of the support bridge
 */
public class WelveRaButtonsSection extends BaseSection {

    private WelveRa bridge;
    private boolean allianceMode;

    /**
     * Shown only when the player has an alliance and the session setting enables alliance help.
     */
    private void addAllianceHelpSection(BkContext context) {
        boolean isPlayerInAlliance = context.session.player.hasAlliance()
            && context.session.settings.allianceHelpEnabled;
        if (isPlayerInAlliance) {
            String[] affectedHabitatsString = context.session.player
                .getAlliance().getHelpRequestHabitatIds();
            // Same match as in WelveRaButtonsAdapter: if the current habitat already appears in
            // the alliance's help request ids, the button is disabled and an explanatory text row
            // follows.
            boolean existsInAffected = affectedHabitatsString != null && ArrayUtils.
                contains(affectedHabitatsString, String.
                    valueOf(context.session.getHabitat().getId()));
            // The spacer sits inside the branch, so no extra gap appears when the help block is
            // skipped.
            items.add(SectionItem.SectionItems.spacer());

            SectionItem item = newObjectItem(ITEM_SUBTYPE_ALLIANCE_HELP_BUTTON, bridge)
                .setEnabled(!existsInAffected).build();
            items.add(item);
            if (existsInAffected) {
                items.add(SectionItem.SectionItems.text(
                    context.getString(R.string.you_have_already_sought_help_for_this_attack)));
            }
        }
    }

    /**
     * Subtype values must match the cases in WelveRaButtonsAdapter.bindView.
     */
    private static final int ITEM_SUBTYPE_PUBLISH_BUTTON = 0;

    private static final int ITEM_SUBTYPE_COPY_BUTTON = 1;

    private static final int ITEM_SUBTYPE_CALCULATE_BUTTON = 2;

    private static final int ITEM_SUBTYPE_SAVE_BUTTON = 3;

    private static final int ITEM_SUBTYPE_ALLIANCE_HELP_BUTTON = 4;

    @Override
    public SectionCellFactory getViewType(int subType) {
        switch (subType) {
            case ITEM_SUBTYPE_ALLIANCE_HELP_BUTTON:
            case ITEM_SUBTYPE_PUBLISH_BUTTON:
            case ITEM_SUBTYPE_COPY_BUTTON:
            case ITEM_SUBTYPE_CALCULATE_BUTTON:
            case ITEM_SUBTYPE_SAVE_BUTTON:
                return SectionCellFactory.buttonFactory;
            default:
                return null;
        }
    }

    public void buildRows(BkContext context) {
        // A new list on each call, so rebuilding replaces the rows instead of appending to them.
        items = new ArrayList<>();
        items.add(SectionItem.SectionItems.spacer());
        if (allianceMode) {
            addAllianceHelpSection(context);
            SectionItem item = newObjectItem(ITEM_SUBTYPE_PUBLISH_BUTTON, bridge).build();
            items.add(item);
            // The copy link row appears only once the bridge is published.
            if (bridge.isPublished()) {
                item = newObjectItem(ITEM_SUBTYPE_COPY_BUTTON, bridge).build();
                items.add(item);
            }
            items.add(SectionItem.SectionItems.spacer());

            item = newObjectItem(ITEM_SUBTYPE_CALCULATE_BUTTON, bridge).build();
            items.add(item);

            items.add(SectionItem.SectionItems.spacer());

            item = newObjectItem(ITEM_SUBTYPE_SAVE_BUTTON, bridge).build();
            items.add(item);
        } else {
            // Outside alliance mode only the save row follows the leading spacer.
            SectionItem item = newObjectItem(ITEM_SUBTYPE_SAVE_BUTTON, bridge).build();
            items.add(item);
        }
    }

    public void setAllianceMode(boolean allianceMode) {
        this.allianceMode = allianceMode;
    }

    public void setBridge(WelveRa bridge) {
        this.bridge = bridge;
    }

}
