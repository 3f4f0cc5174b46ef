/*
 * Builds a collapsible summary section over every habitat of the session's player. It adds up each
 * resource type and each unit type across those habitats, then turns each total into a caption row
 * with the game model's icon, using the two row lists inherited from BelsaRenBuilder. The habitat
 * passed in only reaches the superclass; the totals come from the session's player.
 */
package app.ixrotra;

import android.util.SparseArray;
import android.util.SparseIntArray;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.model.game.GameUnit;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.model.habitat.HabitatList;
import com.dorrefen.bk.model.habitat.HabitatUnits;
import com.dorrefen.bk.model.habitat.Resource;
import com.dorrefen.bk.ui.ixrotra.IxroTraController;

import app.habitat2.CaptionEntry;
import app.habitat2.BelsaRenBuilder;
import app.modifier.Trade;

import java.util.ArrayList;

public class HabitatResourceSection extends BelsaRenBuilder {

	public HabitatResourceSection(BkContext context, Habitat habitat, IxroTraController controller) {
		super(habitat, controller, context);
		unitRows = new ArrayList();
		BkSession session = context.session;
		HabitatList habitatList = session.player.getHabitatList();
		SparseIntArray resources = new SparseIntArray();
		SparseIntArray units = new SparseIntArray();
		// sum resources and units over all habitats of the player
		for (Habitat h1 : habitatList.getHabitats()) {
			SparseArray habitatResources = h1.getResources();
			for (int j = 0; j < habitatResources.size(); ++j) {
				Resource resource = (Resource) habitatResources.valueAt(j);
				// Missing keys read as 0, so the first habitat holding a resource type starts its
				// total; 100 in one habitat and 50 in another total 150.
				resources.put(resource.getTypeId(), resources.get(resource.getTypeId(), 0) + resource.getAmount());
			}
			HabitatUnits habitatUnits = h1.getUnitState().getUnits();
			// A habitat whose unit state has no units is skipped for units but still counts for
			// resources.
			if (habitatUnits != null) {
				for (int additionalUnitId : habitatUnits.getUnitIds()) {
					units.put(additionalUnitId, units.get(additionalUnitId, 0) + habitatUnits.getCounts().get(additionalUnitId));
				}
			}
		}
		int textColor = context.getResources().getColor(R.color.text_black);
		for (int i = 0; i < resources.size(); i++) {
			int resourceId = resources.keyAt(i);
			Trade trade = (Trade) session.gameModel.gameResourceList.findById(resourceId);
			// Resource ids and unit ids that the game model does not know get no row.
			if (trade != null) {
				// For resource id 6, when the session setting is enabled, the player's shared
				// amount replaces the summed total.
				String resourceCount = String.valueOf((session.isSettingEnabled() && resourceId == 6) ? session.player.getSharedResourceAmount() : resources.get(resourceId));
				unitRows.add(new CaptionEntry(trade.getIconResId(context), resourceCount, textColor));
			}
		}
		resourceRows = new ArrayList();
		for (int i = 0; i < units.size(); ++i) {
			int unitId = units.keyAt(i);
			GameUnit gameUnit = (GameUnit) session.gameModel.unitList.findById(unitId);
			if (gameUnit != null)
				resourceRows.add(new CaptionEntry(gameUnit.getIconResId(context), String.valueOf(units.get(unitId)), textColor));
		}
	}

	@Override
	public boolean isCollapsible() {
		return true;
	}
}
