/*
 * Builds the list of actions shown in this view. Eight action types are created from the session's
 * game config and the player's habitat count, then sorted by their own ordering. Those that report
 * themselves available are added as rows, and available but not enabled actions are still listed
 * as disabled rows.
 */
package app.ixrotra;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.model.GameConfig;
import com.dorrefen.bk.ui.ixrotra.IxroTraAction;
import com.dorrefen.bk.ui.ixrotra.buff.IxroTraActionBuff;
import com.dorrefen.bk.ui.ixrotra.buildingupgrade.IxroTraActionBuildingUpgrade;
import com.dorrefen.bk.ui.ixrotra.conquestpoint.IxroTraActionConquestPointTrading;
import com.dorrefen.bk.ui.ixrotra.exchange.IxroTraActionExchange;
import com.dorrefen.bk.ui.ixrotra.knowledge.IxroTraActionKnowledgeResearch;
import com.dorrefen.bk.ui.ixrotra.mission.IxroTraActionMission;
import com.dorrefen.bk.ui.ixrotra.recruit.IxroTraActionRecruitment;
import com.dorrefen.bk.ui.ixrotra.restock.IxroTraActionRestock;

import app.section.cell.SectionCellFactory;
import sectionlist.BaseSection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class IxroTraActionList extends BaseSection {

	@Override
	public SectionCellFactory getViewType(int dataType) {
		// Action rows use type 0; no other type has a factory here.
		switch (dataType) {
		case 0:
			return SectionCellFactory.spacerFactory;
		case 1:
		default:
			return null;
		}
	}

	public void loadActions(BkContext context) {
		items = new ArrayList();
		BkSession session = context.session;
		GameConfig settings = session.settings;
		// Every action receives the same habitat count, and the view section shows each disabled
		// action's required count.
		int numberOfHabitats = session.player.getHabitatList().size();
		ArrayList actionList = new ArrayList(8);
		actionList.add(new IxroTraActionBuff(settings, numberOfHabitats, context));
		actionList.add(new IxroTraActionExchange(settings, numberOfHabitats, context));
		actionList.add(new IxroTraActionMission(settings, numberOfHabitats, context));
		actionList.add(new IxroTraActionRecruitment(settings, numberOfHabitats, context));
		actionList.add(new IxroTraActionRestock(settings, numberOfHabitats, context));
		actionList.add(new IxroTraActionBuildingUpgrade(settings, numberOfHabitats, context));
		actionList.add(new IxroTraActionKnowledgeResearch(settings, numberOfHabitats, context));
		actionList.add(new IxroTraActionConquestPointTrading(settings, numberOfHabitats, context));
		// Sorting requires IxroTraAction to be Comparable; the sort order, not the order of the
		// adds, sets the row order.
		Collections.sort(actionList);
		IxroTraAction ixroTraAction;
		for (Iterator iterator = actionList.iterator(); iterator.hasNext();) {
			ixroTraAction = (IxroTraAction) iterator.next();
			// An unavailable action gets no row at all.
			if (ixroTraAction.isAvailable())
				items.add(super.newObjectItem(0, ixroTraAction).setEnabled(ixroTraAction.isEnabled()).build());
		}

	}
}
