package com.dorrefen.bk.ui.general.section;

import android.view.View;

import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.BkDeviceDate;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.ui.castle.controller.HabitatSectionFactory;
import com.dorrefen.bk.ui.common.section.Section;
import com.dorrefen.bk.ui.general.controller.SectionListener;
import com.dorrefen.bk.ui.general.item.HabitatItem;

import java.util.Date;

import app.habitat2.CaptionEntry;
import app.listeners.SectionCommandHandler;
import app.ui.section.HabitatCell;
import app.util.AppLogger;
import sectionlist.Itemized;
import sectionlist.SectionItem;

/**
 * Binds habitat rows (type 0, a {@link HabitatItem} each): icon, name and points, the units above,
 * the resources below, the screen's bottom line on the left and its timer; the screen decides
 * colours and which rows are enabled.
 */
public class HabitatSection extends Section {

    private final HabitatSectionFactory factory;
    private final SectionListener sectionListener;

    public HabitatSection(Itemized data, BkActivity activity, HabitatSectionFactory factory,
            SectionListener sectionListener, SectionCommandHandler commandHandler) {
        super(data, activity, factory, commandHandler);
        this.factory = factory;
        this.sectionListener = sectionListener;
    }

    @Override
    public void bindView(View view, SectionItem item) {
        if (item.getType() != 0 || !(item.getPayload() instanceof HabitatItem)) {
            String message = "Unexpected SubType" + item.getType();
            AppLogger.logWarning("HabitatSection", message, new IllegalStateException(message));
            return;
        }
        HabitatCell cell = (HabitatCell) view;
        HabitatItem habitatItem = (HabitatItem) item.getPayload();
        Habitat habitat = habitatItem.getHabitat();

        cell.setHabitatIcon(habitat.getHabitatType().getIconResId());
        cell.setHabitatName(context.getTextFormatter().format(habitat.getName(context)));
        cell.setHabitatPoints(String.valueOf(habitat.getPoints()));
        for (CaptionEntry entry : factory.createCaptions(sectionListener.getUnitDescriptions(habitatItem))) {
            cell.addTopCaptionView(entry);
        }
        for (CaptionEntry entry : factory.createCaptions(sectionListener.getResourceDescriptions(habitatItem))) {
            cell.addBottomCaptionView(entry);
        }
        for (CaptionEntry entry : factory.createCaptions(sectionListener.getBottomLine(habitatItem))) {
            cell.addLeftCaption(entry.labelId, entry.value, entry.color);
        }
        Date date = sectionListener.getDate(habitatItem);
        if (date != null && !item.isStale(0)) {
            cell.setLeftTimer(BkDeviceDate.fromMillis(date.getTime()).getDeviceTime());
        }
        boolean enabled = sectionListener.isItemEnabled(habitatItem);
        int color = sectionListener.getBackgroundColor(habitatItem);
        if (color != -1) {
            cell.setBackgroundColor(color);
        }
        cell.setEnabled(enabled);
    }
}
