/*
 * Base for transit summaries shown with an icon. A subclass constructor passes an already filtered
 * Transits to super, then calls addUnits and optionally addResources. These turn id-to-count
 * arrays from the stored transits into CaptionEntry rows in unitEntries and resourceEntries. Ids
 * missing from the lookup list are skipped, and rows follow the arrays' ascending key order.
 */
package game.transit.view;

import android.content.Context;
import android.util.SparseIntArray;

import app.habitat2.CaptionEntry;
import app.modifier.Trade;
import com.dorrefen.bk.model.game.GameResourceList;
import com.dorrefen.bk.model.game.GameUnit;
import com.dorrefen.bk.model.game.UnitList;
import com.dorrefen.bk.model.habitat.Transits;

import java.util.ArrayList;
import java.util.List;

public abstract class TransitEntries {
    public final List unitEntries = new ArrayList();
    public final List resourceEntries = new ArrayList(0);
    public final Transits transits;

    /**
     * Pairs a resolved unit with its count so entries can be built in a later pass.
     */
    public static class CountedUnit {
        public final GameUnit unit;
        public final int count;

        public CountedUnit(GameUnit unit, int count) {
            this.unit = unit;
            this.count = count;
        }
    }

    public abstract int getIconResource();

    protected TransitEntries(Transits transits) {
        this.transits = transits;
    }

    protected void addEntries(SparseIntArray entries, GameResourceList resources, int color, Context context) {
        for (int i = 0; i < entries.size(); i++) {
            // Each id is resolved through the resource list and cast to Trade for its icon, and
            // the count becomes the caption text, e.g. a value of 250 shows 250.
            Trade resource = (Trade) resources.findById(entries.keyAt(i));
            if (resource != null) {
                resourceEntries.add(new CaptionEntry(resource.getIconResId(context), String.valueOf(entries.valueAt(i)), color));
            }
        }
    }

    protected void addResources(GameResourceList resources, int color, Context context) {
        SparseIntArray resourceCounts = this.transits.getResourceCounts();
        addEntries(resourceCounts, resources, color, context);
    }

    protected void addUnits(UnitList units, int color, Context context) {
        SparseIntArray unitCounts = this.transits.getUnitCounts();
        for (int i = 0; i < unitCounts.size(); i++) {
            GameUnit unit = (GameUnit) units.findById(unitCounts.keyAt(i));
            if (unit != null) {
                unitEntries.add(new CaptionEntry(unit.getIconResId(context), String.valueOf(unitCounts.valueAt(i)), color));
            }
        }
    }
}
