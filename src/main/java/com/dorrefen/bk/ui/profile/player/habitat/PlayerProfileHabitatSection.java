/*
 * Binds one row of a player's castle list according to its item type, casting the view and payload
 * to what that type carries. A castle shows its name and points in a PrimaryCell. A sort option
 * shows its icon and title in a ButtonCell, and the sort direction also uses a ButtonCell. The
 * cell class and payload class must match the type, or the casts fail.
 */
package com.dorrefen.bk.ui.profile.player.habitat;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.PublicHabitatSort;

import app.section.cell.ButtonCell;
import app.section.cell.PrimaryCell;
import app.util.AppLogger;
import binding.BaseSection;
import sectionlist.Itemized;
import sectionlist.SectionItem;

/**
 * Binds the castle rows of a player profile: type 0 a castle, type 1 the chosen sort order,
 * type 2 the sort direction.
 */
public class PlayerProfileHabitatSection extends BaseSection {

    public PlayerProfileHabitatSection(Itemized itemized, BkActivity activity, EventListener listener) {
        super(itemized, activity, listener);
    }

    @Override
    public void bindView(View view, SectionItem item) {
        switch (item.getType()) {
            case 0: {
                PrimaryCell cell = (PrimaryCell) view;
                PublicHabitat habitat = (PublicHabitat) item.getPayload();
                cell.setPrimaryText(context.getTextParser().parse(habitat.getName(context)));
                cell.setSecondaryText(context.getString(R.string.xd_points, habitat.getPoints()));
                cell.setRightIcon(R.drawable.clickable_arrow);
                break;
            }
            case 1: {
                ButtonCell cell = (ButtonCell) view;
                PublicHabitatSort.SortOption sortOption = (PublicHabitatSort.SortOption) item.getPayload();
                cell.setLeftIcon(sortOption.getIcon());
                cell.setPrimaryText(sortOption.getTitle());
                break;
            }
            case 2: {
                ButtonCell cell = (ButtonCell) view;
                boolean ascending = (Boolean) item.getPayload();
                // A single arrow character is the whole label: an up-pointing triangle for
                // ascending and a down-pointing one for descending.
                cell.setPrimaryText(String.valueOf(ascending ? '\u25B2' : '\u25BC'));
                break;
            }
            // An unknown type is logged with an exception for its stack trace but not thrown, so
            // that row is left unbound.
            default:
                String message = "Unexpected SubType" + item.getType();
                AppLogger.logWarning("PlayerProfileHabitatSection", message, new IllegalStateException(message));
        }
    }
}
