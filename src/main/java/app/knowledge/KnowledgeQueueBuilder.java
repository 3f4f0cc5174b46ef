/*
 * Builds the habitat's knowledge queue list. It adds a heading, one type-1 row per order with that
 * order's completion time, and a closing line with the last order's completion date. If the
 * habitat has no orders, the list stays empty.
 */
package app.knowledge;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.habitat.KnowledgeOrder;
import com.dorrefen.bk.model.habitat.OrderList;

import app.section.cell.SectionCellFactory;
import sectionlist.SectionDataSource;
import sectionlist.SectionItem;

import java.util.ArrayList;
import java.util.Date;

public class KnowledgeQueueBuilder extends SectionDataSource {

	@Override
	public SectionCellFactory getViewType(int type) {
		// Only type 1 maps to the spacer factory; any other type gets null.
		SectionCellFactory factory = null;

		switch (type) {
		case 1:
			factory = SectionCellFactory.spacerFactory;
			break;
		}
		return factory;
	}

	public void buildOrderSections(BkContext context) {
		// The list is replaced on every call, so rebuilding never duplicates rows.
		items = new ArrayList<>();
		OrderList<KnowledgeOrder> habitatOrderList = context.session.getHabitat().getKnowledgeOrders();
		if (habitatOrderList.size() > 0) {
			// The orders are sorted by end time before the loop and before last(), so the rows and
			// the closing date follow end-time order.
			habitatOrderList.sortByEndTime();
			items.add(SectionItem.SectionItems.infoText(context.getString(R.string.knowledge_orders)));
			Date completeDate;
			SectionItem.SectionItemBuilder sectionBuilder;
			for (KnowledgeOrder o : habitatOrderList) {
				completeDate = o.getCompleteDate();
				sectionBuilder = newObjectItem(1, o).withTime(completeDate.getTime());
				items.add(sectionBuilder.build());
			}

			KnowledgeOrder lastOrder = habitatOrderList.last();
			// A null last order skips the closing line, while the heading and the rows remain.
			if (lastOrder != null) {
				String date = lastOrder.getCompleteDate().formatDate(context);
				items.add(SectionItem.SectionItems.text(context.getString(R.string.last_knowledge_done_x1_s, date)));
			}
		}
	}

}
