/*
 * Turns diplomacy list entries into DiplomacyItem rows, each showing an alliance's icon and name,
 * with the alliance id as the view id. Only view type 2 creates a row; createItemView returns null
 * for any other type. setupItem fills in only views that are DiplomacyItems.
 */
package com.dorrefen.bk.controller.listcontrollers;

import com.dorrefen.bk.model.alliance.PublicAlliance;

import android.view.View;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.model.alliance.Alliance;
import com.dorrefen.bk.view.items.DiplomacyItem;

import java.util.List;

public class DiplomacyItemListAdapter extends AbstractItemListAdapter {

    /**
     * @param context the contexts containing the session
     * @param dataList the data to use
     */
    public DiplomacyItemListAdapter(BkContext context, List<AbstractItemListItem> dataList) {
        super(context, dataList);
    }

    @Override
    public int getViewTypeCount() {
        return AbstractDiplomacyItemListItem.TYPE_COUNT;
    }

    @Override
    public View createItemView(int type, AbstractItemListItem item) {
        View result = null;
        switch (type) {
        case 2:
            result = new DiplomacyItem(context);
            break;
        default:
            break;
        }
        return result;
    }

    @Override
    public void setupItem(View view, AbstractItemListItem item) {
        if (view instanceof DiplomacyItem) {
            DiplomacyItem diplomacyItem = (DiplomacyItem) view;
            // The entry's object is cast to PublicAlliance before the entry type is checked, so
            // every entry that reaches a DiplomacyItem must wrap one.
            PublicAlliance alliance = (PublicAlliance) item.getObject();
            if (item instanceof AbstractDiplomacyItemListItem) {
                // The icon is set only for diplomacy entries; for other entries the icon is left
                // unchanged.
                diplomacyItem.setIcon(((AbstractDiplomacyItemListItem) item).getIcon());
            }
            diplomacyItem.setId(alliance.getId());
            diplomacyItem.setLabel(alliance.getName());
        }
    }

}
