/*
 * Builds a non-selectable row for each buff id of the assigned Building that the game's buff list
 * resolves, giving a row the completion time of the habitat's order for that buff when one exists,
 * and puts a banners heading first when any row was added. setBuffs must run before buildBanners,
 * which replaces items on each call.
 */
package app.buff;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.game.BuffList;
import com.dorrefen.bk.model.habitat.BuffOrder;

import app.section.cell.SectionCellFactory;
import app.modifier.Buff;
import app.modifier.Building;

import java.util.ArrayList;

import sectionlist.BaseSection;
import sectionlist.SectionItem;

public class BuffBannerSection extends BaseSection {
    private Building buffs;

    @Override
    public SectionCellFactory getViewType(int viewType) {
        // Only type 0, the type buildBanners gives its rows, has a factory; any other type gets
        // null.
        switch (viewType) {
            case 0:
                return SectionCellFactory.spacerFactory;
        }
        return null;
    }

    public void buildBanners(BkContext context) {
        // The capacity is only a hint: ids the buff list cannot resolve are skipped, so the list
        // can end shorter or empty, and then no heading is added.
        items = new ArrayList<>(buffs.buffFactories.length);
        BuffList buffList = context.session.gameModel.buffList;
        for (int buildingModifier : buffs.buffFactories) {
            final Buff modifier = (Buff) buffList.findById(buildingModifier);
            if (modifier != null) {
                SectionItem.SectionItemBuilder itemBuilder = newObjectItem(0, modifier).withSelectable(false);

                BuffOrder banner = context.session.getHabitat().getBuffOrder(buffList, modifier.primaryKey);
                if (banner != null && banner.getCompletion() != null) {
                    itemBuilder.withTime(banner.getCompletion().getTime());
                }

                items.add(itemBuilder.build());
            }
        }
        if (items.size() > 0) {
            items.add(0, SectionItem.SectionItems.infoText(context.getString(R.string.banners)));
        }
    }

    public void setBuffs(Building buffs) {
        this.buffs = buffs;
    }
}
