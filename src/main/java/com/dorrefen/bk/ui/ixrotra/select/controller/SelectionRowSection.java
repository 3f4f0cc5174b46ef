/*
 * Fills one primary cell per row for the mass action pickers. It first unwraps selection entries
 * to the building or knowledge inside. Any HabitatEntity then gets its icon and name, and any
 * other payload gets its string form. Every row ends with the same right arrow.
 */
package com.dorrefen.bk.ui.ixrotra.select.controller;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.habitat.HabitatEntity;

import app.section.cell.PrimaryCell;
import binding.BaseSection;
import sectionlist.Itemized;
import sectionlist.SectionItem;
import select.BuildingSelection;
import select.KnowledgeSelection;

/**
 * Binds the rows of the pickers of the mass actions: icon, name and an arrow for each building,
 * knowledge, resource or unit, or a plain text choice.
 */
class SelectionRowSection extends BaseSection {

    SelectionRowSection(Itemized itemized, BkActivity activity, EventListener listener) {
        super(itemized, activity, listener);
    }

    @Override
    public void bindView(View view, SectionItem item) {
        // The cast holds because the sections bound here map their row types to the primary cell
        // factory.
        PrimaryCell cell = (PrimaryCell) view;
        Object payload = item.getPayload();
        // Selection entries wrap the real building or knowledge, and unwrapping them lets the
        // HabitatEntity branch below give them an icon and name.
        if (payload instanceof BuildingSelection.Entry) {
            payload = ((BuildingSelection.Entry) payload).building;
        } else if (payload instanceof KnowledgeSelection.Entry) {
            payload = ((KnowledgeSelection.Entry) payload).knowledge;
        }
        if (payload instanceof HabitatEntity) {
            HabitatEntity entity = (HabitatEntity) payload;
            cell.setLeftIcon(entity.getIconId(context));
            cell.setPrimaryText(entity.getName(context));
        } else if (payload != null) {
            cell.setPrimaryText(String.valueOf(payload));
        }
        // Set for every row, even when the payload was null.
        cell.setRightIcon(R.drawable.clickable_arrow);
    }
}
