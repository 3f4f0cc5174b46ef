package com.dorrefen.bk.ui.castle.adapter;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.ui.general.controller.SectionListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.section.cell.SectionCellFactory;
import sectionlist.BaseSection;
import sectionlist.SectionItem;

/**
 * The rows of the castle list: the header and footer texts the screen gives, one row per habitat
 * (type 0, timed when the screen gives a date), or the empty text.
 */
public class CastleHabitatAdapter extends BaseSection {

    private final SectionListener listener;
    private List<Habitat> habitats = new ArrayList<>();
    private String searchText;

    public CastleHabitatAdapter(SectionListener listener) {
        this.listener = listener;
    }

    @Override
    public SectionCellFactory getViewType(int subType) {
        return subType == 0 ? SectionCellFactory.habitatFactory : null;
    }

    /** The habitats to list, already filtered by the search text and sorted. */
    public void setHabitats(List<Habitat> habitats, String searchText) {
        this.habitats = habitats != null ? habitats : new ArrayList<Habitat>();
        this.searchText = searchText;
    }

    public List<Habitat> getHabitats() {
        return habitats;
    }


    /** Rebuilds the rows. */
    public void update(BkContext context) {
        items = new ArrayList<>();
        if (listener.getHeaderTextId() != 0) {
            items.add(SectionItem.SectionItems.infoText(context.getString(listener.getHeaderTextId())));
        }
        for (Habitat habitat : habitats) {
            CastleListItem item = new CastleListItem(habitat);
            SectionItem.SectionItemBuilder builder = newObjectItem(0, item);
            Date date = listener.getDate(item);
            if (date != null) {
                builder.withTime(date.getTime());
            }
            items.add(builder.build());
        }
        if (habitats.isEmpty() && listener.getEmptyText() != null) {
            items.add(SectionItem.SectionItems.text(listener.getEmptyText()));
        }
        if (listener.getFooterTextId() != 0) {
            items.add(SectionItem.SectionItems.infoText(context.getString(listener.getFooterTextId())));
        }
        listener.onListRefreshed();
    }
}
