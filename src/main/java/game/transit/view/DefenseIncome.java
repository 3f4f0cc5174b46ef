/*
 * Lists the units of DEFENSE transits that filterIncoming selects for the player, as caption
 * entries in one color. The filter runs in the super call, so addUnits reads only those transits.
 */
package game.transit.view;

import android.content.Context;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.game.UnitList;
import com.dorrefen.bk.model.habitat.Transit;
import com.dorrefen.bk.model.habitat.Transits;

public class DefenseIncome extends TransitEntries {
    public DefenseIncome(Transits transits, UnitList units, int color, int playerId, Context context) {
        super(transits.filterByType(Transit.Type.DEFENSE).filterIncoming(playerId));
        addUnits(units, color, context);
    }

    @Override
    public int getIconResource() {
        return R.drawable.defense_income_icon_white;
    }
}
