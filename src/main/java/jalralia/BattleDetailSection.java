/*
 * Binds the rows of a battle report section: separator rows get centered text, and cell rows show
 * a battle party's unit icons with counts. A cell's item type picks the data: 0 shows the party's
 * survivors and 1 its losses, which are the types JalraLiaSection gives these items. Unit ids are
 * looked up in the session's game model unit list.
 */
package jalralia;

import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.game.GameUnit;
import com.dorrefen.bk.model.game.ModelObjectList;
import com.dorrefen.bk.model.server.BkServerReportBattleParty;

import app.ui.section.SectionCellView;
import app.ui.section.SeparatorCell;

import binding.BaseSection;

import app.util.AppLogger;

import sectionlist.Itemized;
import sectionlist.SectionItem;

public class BattleDetailSection extends BaseSection {
    public BattleDetailSection(Itemized itemized, BkActivity context, BaseSection.EventListener listener) {
        super(itemized, context, listener);
    }

    @Override
    public void bindView(View view, SectionItem item) {
        // Separator rows only get their alignment changed here.
        if (item.hasItemClass(SeparatorCell.class)) {
            TextView tv = (TextView) view;
            tv.setGravity(Gravity.CENTER_HORIZONTAL);
        } else if (item.hasItemClass(SectionCellView.class)) {
            SectionCellView cell = (SectionCellView) view;
            cell.setButtonMode(true);
            // The payload is the whole party, so both subtypes read from the same object and
            // differ only in which map they walk.
            BkServerReportBattleParty party = (BkServerReportBattleParty) item.getPayload();
            ModelObjectList unitList = context.session.gameModel.unitList;
            GameUnit unit;
            switch (item.getType()) {
                case 0:
                    // survivors
                    cell.setPrimaryText(context.getString(R.string.survivors));
                    // Each key is a unit type id and each value its count; e.g. an entry 3→12 adds
                    // the icon of unit 3 captioned "12". Ids not found in the unit list are
                    // skipped, so a row can show fewer icons than the map has entries.
                    SparseIntArray units = party.units;
                    for (int i = 0; i < units.size(); i++) {
                        int unitType = units.keyAt(i);
                        int count = units.valueAt(i);
                        unit = (GameUnit) unitList.getById(unitType);
                        if (unit != null) {
                            cell.addCaption(unit.getIconId(context), String.valueOf(count));
                        }
                    }
                    break;
                case 1:
                    // losses
                    cell.setPrimaryText(context.getString(R.string.losses));
                    SparseIntArray losses = party.losses;
                    for (int i = 0; i < losses.size(); i++) {
                        int unitType = losses.keyAt(i);
                        int count = losses.valueAt(i);
                        unit = (GameUnit) unitList.getById(unitType);
                        if (unit != null) {
                            cell.addCaption(unit.getIconId(context), String.valueOf(count));
                        }
                    }
                    break;
                // Any other type is logged, not thrown, so binding goes on with a cell that is in
                // button mode but has no text or captions.
                default:
                    AppLogger.logError("ReportBattleDetailSection", "Unexpected SubType" + item.getType(), new IllegalStateException("Unexpected SubType" + item.getType()));
                    break;
            }
        }
    }
}
