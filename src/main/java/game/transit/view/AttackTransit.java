/*
 * Summarises attacking transits: keeps only ATTACKER transits, then adds one caption entry per
 * known unit and per known resource they carry, all in the given color, under the attack icon.
 */
package game.transit.view;

import android.content.Context;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.game.GameResourceList;
import com.dorrefen.bk.model.game.UnitList;
import com.dorrefen.bk.model.habitat.Transit;
import com.dorrefen.bk.model.habitat.Transits;

public class AttackTransit extends TransitEntries {
    public AttackTransit(Transits transits, UnitList units, int color, GameResourceList resources, Context context) {
        super(transits.filterByType(Transit.Type.ATTACKER));
        addUnits(units, color, context);
        addResources(resources, color, context);
    }

    @Override
    public int getIconResource() {
        return R.drawable.transit_attack;
    }
}
