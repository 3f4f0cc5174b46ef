package com.dorrefen.bk.ui.general.controller;

import com.dorrefen.bk.model.habitat.HabitatTarget;
import com.dorrefen.bk.ui.general.item.HabitatItem;
import com.dorrefen.bk.ui.general.item.ImageDescription;

import java.util.Date;
import java.util.List;

/**
 * What a habitat list asks of its screen: how each row looks (captions, colours, timer, enabled),
 * the texts around the list, and what happens when a target is picked.
 */
public interface SectionListener {

    boolean isItemEnabled(HabitatItem item);

    /** The row's background colour, -1 for none. */
    int getBackgroundColor(HabitatItem item);

    int getSelectedBackgroundColor(HabitatItem item);

    List<ImageDescription> getBottomLine(HabitatItem item);

    /** The time the row counts down to, or null. */
    Date getDate(HabitatItem item);

    int getExtraCount();

    void onTargetSelected(HabitatTarget target, boolean isOwnTribeMember);

    void onListRefreshed();

    List<ImageDescription> getResourceDescriptions(HabitatItem item);

    List<ImageDescription> getUnitDescriptions(HabitatItem item);

    /** Shown when the list has no rows; null for nothing. */
    String getEmptyText();

    int getHeaderIconId();

    int getHeaderTextId();

    int getFooterIconId();

    int getFooterTextId();

    String getTargetDescription(HabitatTarget target);
}
