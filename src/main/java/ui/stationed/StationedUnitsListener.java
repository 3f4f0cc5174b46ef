/*
 * Handles taps in a list of stationed troops for one habitat. It opens the habitat unit screen
 * with a troop type chosen from the type this listener was built with.
 */
package ui.stationed;

import app.listeners.BaseListener;
import app.ui.section.SectionCellView;
import app.util.AppLogger;

import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.ui.castle.unit.HabitatUnitController;
import com.dorrefen.bk.ui.castle.unit.UnitStationedDataSource;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;

public class StationedUnitsListener extends BaseListener {
	private final PublicHabitat habitat;
	private final UnitStationedDataSource.TroopType troopType;

	public StationedUnitsListener(ListViewController context, PublicHabitat habitat, UnitStationedDataSource.TroopType type) {
		super(context);
		this.troopType = type;
		this.habitat = habitat;
	}

	@Override
	public boolean handleEvent(SectionEvent event) {
		boolean handled = false;
		// Items that are not section cells are left unhandled and return false.
		if (event.getItem().isType(SectionCellView.class)) {
			int habitatId = this.habitat.getId();
			// Both defending types recompute the type from the player and habitat id. Outbound
			// attacking passes its own type through. Any other type is logged as a warning and the
			// event stays unhandled.
			switch (this.troopType) {
				case OUTBOUND_DEFENDING_TROOPS:
				case DEFENDING_TROOPS: {
					UnitStationedDataSource.TroopType type = UnitStationedDataSource.TroopType.fromPlayer(controller.getSession().player, habitatId);
					HabitatUnitController.showHabitatUnits(controller, habitatId, type);
					handled = true;
					break;
				}
				case OUTBOUND_ATTACKING_TROOPS: {
					HabitatUnitController.showHabitatUnits(controller, habitatId, this.troopType);
					handled = true;
					break;
				}
				default:
					// The subtype is appended straight after "SubType" with no separator.
					String errorMessage = "Unexpected SubType" + event.getItem().getSubType();
					AppLogger.logWarning("MapUnitsEventListener", errorMessage, new IllegalStateException(errorMessage));
					break;
			}
		}
		return handled;
	}
}
