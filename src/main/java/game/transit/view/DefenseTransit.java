/*
 * Lists the units of DEFENSE transits chosen by filterOutgoing for the player, one caption entry
 * per known unit in the given color, leaving carried resources out.
 */
package game.transit.view;

import android.content.Context;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.game.UnitList;
import com.dorrefen.bk.model.habitat.Transit;
import com.dorrefen.bk.model.habitat.Transits;

public class DefenseTransit extends TransitEntries {
    public DefenseTransit(Transits transits, UnitList units, int color, int playerId, Context context) {
        super(transits.filterByType(Transit.Type.DEFENSE).filterOutgoing(playerId));
        addUnits(units, color, context);
    }

    @Override
    public int getIconResource() {
        return R.drawable.transit_defense;
    }
}
