/*
 * Summarises what arrives for a player: incoming TRANSPORT and RETURN_TRANSPORT transits supply
 * resources, and only the returning transports supply units. The base field keeps the unfiltered
 * transits, so entries are built from the filtered sets through private helpers rather than the
 * inherited addUnits and addResources, which read that field.
 */
package game.transit.view;

import android.content.Context;
import android.util.SparseIntArray;

import app.util.ArrayUtils;
import app.habitat2.CaptionEntry;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.game.GameResourceList;
import com.dorrefen.bk.model.game.GameUnit;
import com.dorrefen.bk.model.game.UnitList;
import com.dorrefen.bk.model.habitat.Transit;
import com.dorrefen.bk.model.habitat.Transits;

import java.util.ArrayList;
import java.util.List;

public class VariousIncome extends TransitEntries {
    public VariousIncome(Transits transits, UnitList units, int color, int playerId, GameResourceList resources, Context context) {
        // Passing the unfiltered set keeps the base transits field covering every transit type.
        super(transits);
        Transits transportTransits = transits.filterByType(Transit.Type.TRANSPORT);
        Transits returnTransits = transits.filterByType(Transit.Type.RETURN_TRANSPORT);
        Transits playerTransportTransits = transportTransits.filterIncoming(playerId);
        Transits playerReturnTransits = returnTransits.filterIncoming(playerId);
        addResourceIncome(resources, new Transits[]{playerReturnTransits, playerTransportTransits}, color, context);
        addUnitIncome(units, playerReturnTransits, color, context);
    }

    private void addResourceIncome(GameResourceList resources, Transits[] transits, int color, Context context) {
        // Gathering both sets into one SparseIntArray gives each resource id at most one entry, in
        // ascending id order.
        SparseIntArray mergedResources = new SparseIntArray();
        for (Transits transit : transits) {
            ArrayUtils.addValues(transit.getResourceCounts(), mergedResources);
        }
        addEntries(mergedResources, resources, color, context);
    }

    private void addUnitIncome(UnitList units, Transits transits, int color, Context context) {
        // Units are resolved and kept in a list first, then turned into entries in that same
        // order; ids the unit list does not know are dropped.
        List collectedUnits = new ArrayList();
        SparseIntArray unitCounts = transits.getUnitCounts();
        for (int i = 0; i < unitCounts.size(); i++) {
            GameUnit unit = (GameUnit) units.findById(unitCounts.keyAt(i));
            if (unit != null) {
                collectedUnits.add(new CountedUnit(unit, unitCounts.valueAt(i)));
            }
        }
        for (TransitEntries.CountedUnit u : (List<TransitEntries.CountedUnit>) collectedUnits) {
            unitEntries.add(new CaptionEntry(u.unit.getIconResId(context), String.valueOf(u.count), color));
        }
    }

    @Override
    public int getIconResource() {
        return R.drawable.various_income_icon_white;
    }
}
