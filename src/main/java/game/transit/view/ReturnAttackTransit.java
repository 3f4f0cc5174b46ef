/*
 * Lists the units and resources of RETURN_ATTACKER transits as colored caption entries. The type
 * filter is applied in the super call, so addUnits and addResources read only the returning
 * attacks.
 */
package game.transit.view;

import android.content.Context;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.game.GameResourceList;
import com.dorrefen.bk.model.game.UnitList;
import com.dorrefen.bk.model.habitat.Transit;
import com.dorrefen.bk.model.habitat.Transits;

public class ReturnAttackTransit extends TransitEntries {
    public ReturnAttackTransit(Transits transits, UnitList units, int color, GameResourceList resources, Context context) {
        super(transits.filterByType(Transit.Type.RETURN_ATTACKER));
        addUnits(units, color, context);
        addResources(resources, color, context);
    }

    @Override
    public int getIconResource() {
        return R.drawable.transit_attack_return;
    }
}
