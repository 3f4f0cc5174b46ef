/*
 * Draws the settings rows into PrimaryCells: action rows and unit rows, each showing a check mark
 * when it matches the choice held in the shared sections data. Unknown subtypes are logged, not
 * thrown.
 */
package com.dorrefen.bk.ui.map.arrivaltimefinder.settings;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.game.GameUnit;

import app.section.cell.PrimaryCell;

import app.util.AppLogger;

import binding.BaseSection;

import sectionlist.SectionItem;

public class ArrivalTimeFinderSettingsSection extends BaseSection {
    private final ArrivalTimeFinderSettingsSections finderData;

    public ArrivalTimeFinderSettingsSection(ArrivalTimeFinderSettingsSections finderData, BkActivity context, EventListener listener) {
        super(finderData, context, listener);
        this.finderData = finderData;
    }

    @Override
    public void bindView(View view, SectionItem sectionItem) {
        switch (sectionItem.getType()) {
            case 0:
                PrimaryCell transitCell = (PrimaryCell) view;
                ArrivalTimeFinderSettings.ArrivalTimeFinderActionSelection selection = (ArrivalTimeFinderSettings.ArrivalTimeFinderActionSelection) sectionItem.getPayload();
                transitCell.setPrimaryText(selection.getTitleRes());
                transitCell.setLeftIcon(selection.getIconRes());
                // Actions are enum constants, so identity comparison finds the current one.
                if (selection == finderData.getSelection()) {
                    transitCell.setRightIcon(R.drawable.confirmation_icon);
                }
                break;
            case 1:
                transitCell = (PrimaryCell) view;
                GameUnit unit = (GameUnit) sectionItem.getPayload();
                transitCell.setLeftIcon(unit.getIconRes(context));
                transitCell.setPrimaryText(unit.getName(context));
                // Units are compared with isSame against the unit currently held in the data.
                if (unit.isSame(finderData.getUnit())) {
                    transitCell.setRightIcon(R.drawable.confirmation_icon);
                }
                break;
            default:
                String errorMessage = "Unexpected SubType" + sectionItem.getType();
                AppLogger.logWarning("ArrivalTimeFinderSettingsSection", errorMessage, new IllegalStateException(errorMessage));
                break;
        }
    }
}
