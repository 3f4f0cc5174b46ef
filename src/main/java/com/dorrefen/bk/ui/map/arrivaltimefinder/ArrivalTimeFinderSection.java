/*
 * Draws each arrival-time-finder list row into a PrimaryCell, choosing the layout from the item's
 * subtype and casting its payload to the matching holder class. The four holders carry what a row
 * needs: an action choice, a unit, a computed time, or a habitat with its list position and color
 * code. Each row is drawn from its payload alone, except the unit row's arrow, which also depends
 * on whether the item is selectable. An unknown subtype is logged as a warning instead of thrown,
 * so that row stays unbound.
 */
package com.dorrefen.bk.ui.map.arrivaltimefinder;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.game.GameUnit;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.ui.map.arrivaltimefinder.settings.ArrivalTimeFinderSettings;

import app.section.cell.PrimaryCell;

import app.util.AppLogger;

import binding.BaseSection;

import sectionlist.Itemized;

import sectionlist.SectionItem;

/**
 * Section for ArrivalTimeFinder entries.
 * <p>
 * Has the following subtypes:
 * <ul>
 * <li>{@code 0}: {@link ActionSelectionItem}
 * <li>{@code 1}: {@link UnitItem}
 * <li>{@code 2}: {@link ArrivalTimeInfoItem}
 * <li>{@code 3}: {@link HabitatEntry}
 * </ul>
 */
public class ArrivalTimeFinderSection extends BaseSection {

    /**
     * Creates a new {@code ArrivalTimeFinderSection}.
     *
     * @param sectionItemized Adapter handling the section data.
     * @param context         BkActivity the section is created for.
     * @param listener        Listener notified of clicks on the elements.
     */
    public ArrivalTimeFinderSection(Itemized sectionItemized, BkActivity context, EventListener listener) {
        super(sectionItemized, context, listener);
    }

    @Override
    public void bindView(View view, SectionItem sectionItem) {
        // The subtype decides which payload class the cast below expects, so an item built with a
        // mismatched subtype and payload fails here with a ClassCastException.
        switch (sectionItem.getType()) {
            case 0:
                // Action selection entry
                PrimaryCell transitCell = (PrimaryCell) view;
                ActionSelectionItem actionSelectionItem = (ActionSelectionItem) sectionItem.getPayload();
                ArrivalTimeFinderSettings.ArrivalTimeFinderActionSelection actionSelection = actionSelectionItem.selection;
                transitCell.setLeftIcon(actionSelection.getIconRes());
                transitCell.setPrimaryText(actionSelection.getTitleRes());
                transitCell.setRightIcon(R.drawable.clickable_arrow);
                break;
            case 1:
                transitCell = (PrimaryCell) view;
                UnitItem unitItem = (UnitItem) sectionItem.getPayload();
                transitCell.setLeftIcon(unitItem.unit.getIconRes(context));
                transitCell.setPrimaryText(unitItem.unit.getName(context));

                // The arrow is only added, never removed, so a recycled cell that showed an arrow
                // before may keep it.
                if (sectionItem.isSelectable()) {
                    transitCell.setRightIcon(R.drawable.clickable_arrow);
                }
                break;
            case 2:
                    transitCell = (PrimaryCell) view;
                ArrivalTimeInfoItem timeInfoItem = (ArrivalTimeInfoItem) sectionItem.getPayload();
                transitCell.setPrimaryText(timeInfoItem.type.getTitleRes());
                    // With no computed time yet, the row shows a generic duration icon and a zero
                    // time instead of asking the type to format a null.
                    if (timeInfoItem.timeInfo == null) {
                        transitCell.setLeftIcon(R.drawable.duration);
                        transitCell.setRightText("00:00:00");
                    } else {
                    // Both icon and text come from the finder type, so one time value can look
                    // different depending on which type produced it.
                    transitCell.setLeftIcon(timeInfoItem.type.getIconRes(context, timeInfoItem.timeInfo));
                    transitCell.setRightText(timeInfoItem.type.getTimeText(context, timeInfoItem.timeInfo));
                    }
                break;
            case 3:
                // Habitat entry
                transitCell = (PrimaryCell) view;
                HabitatEntry habitatEntry = (HabitatEntry) sectionItem.getPayload();
                PublicHabitat habitat = habitatEntry.habitat;
                transitCell.setLeftIcon(habitat.getHabitatType().getIconResId());
                // The primary text is the one-based or zero-based position as given by the caller,
                // then a dot and the habitat name, for example "3. " followed by the name.
                transitCell.setPrimaryText(habitatEntry.position + ". " + habitat.getName(context));
                transitCell.setSecondaryText(habitatEntry.name);
                transitCell.setRightIcon(R.drawable.clickable_arrow);
                // The color code styles the cell after all texts and icons are set.
                habitatEntry.colorCode.applyTo(transitCell);
                break;
            default:
                // No separator is put between the text and the number, so subtype 7 logs
                // "Unexpected SubType7".
                String errorMessage = "Unexpected SubType" + sectionItem.getType();
                AppLogger.logWarning("ArrivalTimeFinderSection", errorMessage, new IllegalStateException(errorMessage));
                break;
        }
    }

    /**
     * Shared base for rows that act on one destination habitat under one finder type.
     */
    public static abstract class FinderItem {
        public final PublicHabitat habitat;
        public final ArrivalTimeFinderController.ArrivalTimeFinderType type;

        protected FinderItem(PublicHabitat habitat, ArrivalTimeFinderController.ArrivalTimeFinderType type) {
            this.habitat = habitat;
            this.type = type;
        }
    }

    /**
     * Payload for subtype 3 rows; the secondary text comes from name and the color from colorCode.
     */
    public static class HabitatEntry {
        public final String name;
        public final Habitat habitat;
        public final PublicHabitat targetHabitat;
        public final int position;
        public final ArrivalTimeFinderController.ArrivalTimeFinderType type;
        public final ArrivalTimeFinderColorCode colorCode;

        public HabitatEntry(Habitat habitat, String name, ArrivalTimeFinderController.ArrivalTimeFinderType type, PublicHabitat targetHabitat, int position, ArrivalTimeFinderColorCode colorCode) {
            this.name = name;
            this.habitat = habitat;
            this.type = type;
            this.targetHabitat = targetHabitat;
            this.position = position;
            this.colorCode = colorCode;
        }
    }

    /**
     * Payload for subtype 1 rows, pairing a unit with the habitat and finder type it was chosen
     * for.
     */
    public static class UnitItem extends FinderItem {
        public final GameUnit unit;

        public UnitItem(GameUnit unit, PublicHabitat habitat, ArrivalTimeFinderController.ArrivalTimeFinderType type) {
            super(habitat, type);
            this.unit = unit;
        }
    }

    /**
     * Payload for subtype 2 rows; timeInfo may be null, which the binder draws as a zero time.
     */
    public static class ArrivalTimeInfoItem {
        public final ArrivalTimeFinderController.ArrivalTimeFinderType type;
        public final ArrivalTimeFinderController.ArrivalTimeInfo timeInfo;

        public ArrivalTimeInfoItem(ArrivalTimeFinderController.ArrivalTimeFinderType type, ArrivalTimeFinderController.ArrivalTimeInfo timeInfo) {
            this.type = type;
            this.timeInfo = timeInfo;
        }
    }

    /**
     * Payload for subtype 0 rows, pairing an action choice with the habitat and finder type.
     */
    public static class ActionSelectionItem extends FinderItem {
        public final ArrivalTimeFinderSettings.ArrivalTimeFinderActionSelection selection;

        public ActionSelectionItem(ArrivalTimeFinderSettings.ArrivalTimeFinderActionSelection selection, PublicHabitat habitat, ArrivalTimeFinderController.ArrivalTimeFinderType type) {
            super(habitat, type);
            this.selection = selection;
        }
    }
}
