/*
 * Lists the units and resources of TRANSPORT transits that filterOutgoing selects for the player,
 * as caption entries in one color under the transport icon.
 */
package game.transit.view;

import android.content.Context;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.game.GameResourceList;
import com.dorrefen.bk.model.game.UnitList;
import com.dorrefen.bk.model.habitat.Transit;
import com.dorrefen.bk.model.habitat.Transits;

public class TransportTransit extends TransitEntries {
    public TransportTransit(Transits transits, UnitList units, int color, int playerId, GameResourceList resources, Context context) {
        super(transits.filterByType(Transit.Type.TRANSPORT).filterOutgoing(playerId));
        addUnits(units, color, context);
        addResources(resources, color, context);
    }

    @Override
    public int getIconResource() {
        return R.drawable.transit_transport;
    }
}
