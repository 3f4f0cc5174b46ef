/*
 * Binds the type-1 upgrade link cell from a HabitatUpgradeCellHelper payload, such as the one
 * built by HabitatUpgradeDataSource, showing its title, icon and description. An upgradeable entry
 * gets a build button whose enabled state comes from isUpgradeEnabled; any other entry shows a
 * navigation arrow instead. Other types are logged and left unbound.
 */
package app.building;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.controller.HabitatUpgradeCellHelper;

import app.section.cell.PrimaryCell;
import app.util.AppLogger;
import binding.BaseSection;
import sectionlist.Itemized;
import sectionlist.SectionItem;

public class BuildingDetailUpgradeSection extends BaseSection {

    public BuildingDetailUpgradeSection(Itemized dataSource, BkActivity activity, EventListener listener) {
        super(dataSource, activity, listener);
    }

    @Override
    public void bindView(View cell, SectionItem item) {
        switch(item.getType()) {
            case 1:
                HabitatUpgradeCellHelper data = (HabitatUpgradeCellHelper) item.getPayload();
                PrimaryCell primaryCell = (PrimaryCell) cell;

                primaryCell.setPrimaryText(data.getTitle());
                primaryCell.setLeftIcon(data.getIconResId(activity));

                primaryCell.setSecondaryText(data.getDescription());
                if(data.isUpgradeable()) {
                    primaryCell.setRightImageButton(R.drawable.build, 0);
                    primaryCell.setRightActionEnabled(data.isUpgradeEnabled());
                }
                else {
                    primaryCell.setRightIcon(R.drawable.clickable_arrow);
                }

                break;
            default:
                final String msg = "Unexpected SubType" + item.getType();
                AppLogger.logWarning("BuildingDetailUpgradeSection", msg, new IllegalStateException(msg));
        }
    }
}
