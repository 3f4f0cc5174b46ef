/*
 * Builds the list of knowledge a building can research. buildSections walks the game's whole
 * knowledge list and keeps only ids found in the building's knowledgeFactories. A kept knowledge
 * that the habitat already has an order for becomes a timed order row (type 2); any other kept
 * knowledge becomes a plain row (type 1). setModelProvider must be called before buildSections,
 * because the filter reads that building.
 */
package app.knowledge;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.model.game.Knowledge;
import com.dorrefen.bk.model.game.ModelObjectList;
import com.dorrefen.bk.model.habitat.KnowledgeOrder;
import com.dorrefen.bk.model.habitat.OrderList;

import app.building.SelectableDataSource;
import app.modifier.Building;
import app.section.cell.SectionCellFactory;
import app.util.ArrayUtils;
import sectionlist.SectionItem;

import java.util.ArrayList;

public class AvailableKnowledgeBuilder extends SelectableDataSource {

	/**
	 * Building whose knowledgeFactories array decides which knowledge appear; it stays null until
	 * setModelProvider is called.
	 */
	private Building modelProvider;

	@Override
	public SectionCellFactory getViewType(int type) {
		// Types 1 and 2 both use the spacer factory; any other type gets null.
		SectionCellFactory factory = null;

		switch (type) {
		case 1:
		case 2:
			factory = SectionCellFactory.spacerFactory;
			break;
		}
		return factory;
	}

	public void buildSections(BkContext context) {
		BkSession model = context.session;
		ModelObjectList<Knowledge> gameKnowledgeList = model.gameModel.knowledgeList;
		OrderList<KnowledgeOrder> habitatOrderList = model.getHabitat().getKnowledgeOrders();
		// Capacity covers every knowledge plus the heading, so it is an upper bound once the
		// filter drops entries.
		items = new ArrayList<>(gameKnowledgeList.size() + 1);
		items.add(SectionItem.SectionItems.infoText(context.getString(R.string.available_research)));
		for (Knowledge knowledge : gameKnowledgeList) {
			if (!ArrayUtils.contains(modelProvider.knowledgeFactories, knowledge.primaryKey)) {
				continue;
			}
			// The order is looked up by the knowledge's primary key, so a knowledge with a pending
			// order is listed once, as its order.
			KnowledgeOrder order = habitatOrderList.findById(knowledge.primaryKey);
			SectionItem.SectionItemBuilder sectionBuilder;
			if (order != null) {
				// The row carries the order's completion time in milliseconds since the epoch.
				sectionBuilder = newObjectItem(2, order).withTime(order.getCompleteDate().getTime());
			} else {
				sectionBuilder = newObjectItem(1, knowledge);
			}
			items.add(sectionBuilder.build());
		}
	}

	public void setModelProvider(Building modelProvider) {
		this.modelProvider = modelProvider;
	}
}
