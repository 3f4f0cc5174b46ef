/*
 * Binds building list rows from BuildingItem payloads and asks the habitat whether each building
 * has a queued order. Without an order the row shows the current level; with one it shows the
 * completion date and, when the order's type id resolves to a building, the level being upgraded
 * to. The build button appears only for items not marked disabled.
 */
package app.building;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.game.ModelObjectList;
import com.dorrefen.bk.model.habitat.BuildingQueueEntry;
import com.dorrefen.bk.model.habitat.Habitat;

import app.modifier.Building;
import app.section.cell.PrimaryCell;
import app.util.AppLogger;
import binding.BaseSection;
import sectionlist.Itemized;
import sectionlist.SectionItem;

/**
 * DataSource:
 * BuildingItem
 *
 * Subsections:
 * <ul>
 * <li>1: building basic info</li>
 * </ul>
 */
public class BuildingListSection extends BaseSection {
    private final Habitat habitat;

    public BuildingListSection(Itemized data, BkActivity activity, Habitat habitat, EventListener listener) {
        super(data, activity, listener);
        this.habitat = habitat;
    }

    @Override
    public void bindView(View cell, SectionItem item) {
        switch(item.getType()) {
            case 1:
                PrimaryCell primaryCell = (PrimaryCell) cell;
                final ModelObjectList buildings = activity.session.gameModel.buildingList;
                final BuildingBasicInformationSection.BuildingItem listItem = (BuildingBasicInformationSection.BuildingItem) item.getPayload();
                Building building = listItem.building;
                BuildingQueueEntry q = habitat.findQueueEntry(building);
                String secondaryS;
                if (q == null) {
                    secondaryS = activity.getString(R.string.level_xd, building.level);
                }
                else {
                    // The formatted date alone stays as the text when the queued type id is not
                    // found in the building list.
                    final String sw = q.getCompleteDate().format(activity);
                    secondaryS = sw;
                    Building nextUpgrade = (Building) buildings.getById(q.getTypeId());
                    if (nextUpgrade != null) {
                        int level = nextUpgrade.level;
                        secondaryS = activity.getString(R.string.upgrading_to_level_xd_done_xs, level, sw);
                    }
                }
                primaryCell.setLeftIcon(building.getIconResId(activity));
                primaryCell.setTag(Integer.valueOf(building.primaryKey));
                primaryCell.setPrimaryText(building.getDisplayName(activity));
                primaryCell.setSecondaryText(secondaryS);

                if(!listItem.disabled) {
                    primaryCell.setRightImageButton(R.drawable.build, 0);
                    // Enablement is recomputed with canBuildHere on each bind instead of taking
                    // the item's canBuild flag.
                    primaryCell.setRightActionEnabled(building.canBuildHere(activity.session, habitat));
                }

                break;
            default:
                final String msg = "Unexpected SubType" + item.getType();
                AppLogger.logWarning("BuildingListSection", msg, new IllegalStateException(msg));
                return ;
        }
    }

}
