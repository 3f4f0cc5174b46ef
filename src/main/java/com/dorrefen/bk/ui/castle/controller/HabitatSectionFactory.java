package com.dorrefen.bk.ui.castle.controller;

import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.general.item.HabitatItem;
import com.dorrefen.bk.ui.general.item.ImageDescription;

import java.util.ArrayList;
import java.util.List;

import app.habitat2.CaptionEntry;
import app.section.cell.InteractiveCell;
import binding.BaseSection;

/**
 * Makes the captions of the castle list's rows and takes their taps: a tapped habitat becomes the
 * current one.
 */
public class HabitatSectionFactory implements BaseSection.EventListener {

    private final HabitatSelectionController controller;

    public HabitatSectionFactory(HabitatSelectionController controller) {
        this.controller = controller;
    }

    /** One caption per description, in order. */
    public List<CaptionEntry> createCaptions(List<ImageDescription> descriptions) {
        List<CaptionEntry> captions = new ArrayList<>(descriptions == null ? 0 : descriptions.size());
        if (descriptions != null) {
            for (ImageDescription description : descriptions) {
                captions.add(new CaptionEntry(description.getIconId(), description.getText(), description.getColor()));
            }
        }
        return captions;
    }

    @Override
    public boolean handleEvent(SectionEvent event) {
        Object payload = event.getItem().getPayload();
        if (payload instanceof HabitatItem && event.getView() instanceof InteractiveCell
                && ((InteractiveCell) event.getView()).isSelectEvent(event)
                && controller.isItemEnabled((HabitatItem) payload)) {
            controller.selectHabitat(((HabitatItem) payload).getHabitat());
            return true;
        }
        return false;
    }
}
