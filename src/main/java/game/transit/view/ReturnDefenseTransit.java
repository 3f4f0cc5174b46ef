/*
 * Lists the units of RETURN_DEFENSE transits as caption entries in one color, with no player
 * filter and no resources.
 */
package game.transit.view;

import android.content.Context;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.game.UnitList;
import com.dorrefen.bk.model.habitat.Transit;
import com.dorrefen.bk.model.habitat.Transits;

public class ReturnDefenseTransit extends TransitEntries {
    public ReturnDefenseTransit(Transits transits, UnitList units, int color, Context context) {
        super(transits.filterByType(Transit.Type.RETURN_DEFENSE));
        addUnits(units, color, context);
    }

    @Override
    public int getIconResource() {
        return R.drawable.transit_defense_return;
    }
}
