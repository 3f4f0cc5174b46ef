/*
 * Builds the item list for one knowledge's detail screen. After setKnowledge, buildSections adds
 * items in a fixed order: header (0), description (1), one row per required knowledge (2), the
 * habitat's pending order if there is one (6), and the cost caption (3). It then adds modifier
 * rows (4) under a "modifies" heading and enabled-entity rows (5) under an "enables" heading.
 * These type numbers must match the ones KnowledgeDetailSection binds and
 * KnowledgeDetailEventListener handles. If no knowledge is set, the list stays empty.
 */
package app.knowledge;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.game.Knowledge;
import com.dorrefen.bk.model.habitat.HabitatEntity;
import com.dorrefen.bk.model.habitat.KnowledgeOrder;

import app.modifier.HabitatModifier;
import app.section.cell.SectionCellFactory;
import sectionlist.SectionDataSource;
import sectionlist.SectionItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class KnowledgeDetailBuilder extends SectionDataSource {

	/**
	 * Knowledge being shown; it must be set before buildSections, or nothing is built.
	 */
	private Knowledge knowledge;

	/**
	 * Returns before adding the heading when the map is empty, so an "enables" heading never
	 * appears without entries under it.
	 */
	private void addEnablesSections(BkContext context) {
		Map<Knowledge.Enables, List<HabitatEntity>> enables = knowledge.getEnables(context.session.gameModel);
		if (!(enables.size() > 0)) {
			return;
		}
		items.add(SectionItem.SectionItems.infoText(context.getString(R.string.enables)));
		// Kinds are added in a fixed order (knowledges, units, buildings) whatever order the map
		// iterates in. Each row pairs its kind with the target so the listener can open the right
		// detail screen.
		if (enables.containsKey(Knowledge.Enables.KNOWLEDGES)) {
			for (HabitatEntity k : enables.get(Knowledge.Enables.KNOWLEDGES)) {
				items.add(newObjectItem(5, new KnowledgeDetailSection.EnablesEntry(Knowledge.Enables.KNOWLEDGES, k)).build());
			}
		}
		if (enables.containsKey(Knowledge.Enables.UNITS)) {
			for (HabitatEntity k : enables.get(Knowledge.Enables.UNITS)) {
				items.add(newObjectItem(5, new KnowledgeDetailSection.EnablesEntry(Knowledge.Enables.UNITS, k)).build());
			}
		}
		if (enables.containsKey(Knowledge.Enables.BUILDINGS)) {
			for (HabitatEntity k : enables.get(Knowledge.Enables.BUILDINGS)) {
				items.add(newObjectItem(5, new KnowledgeDetailSection.EnablesEntry(Knowledge.Enables.BUILDINGS, k)).build());
			}
		}
	}

	private void addModifierSections(BkContext context) {
		// A null or empty modifiers array adds neither the heading nor any rows.
		if (knowledge.modifiers == null || !(knowledge.modifiers.length > 0)) {
			return;
		}
		items.add(SectionItem.SectionItems.infoText(context.getString(R.string.modifies)));
		for (int i : knowledge.modifiers) {
			// Each modifier id is looked up in the game model and cast to HabitatModifier. The
			// rows are not selectable.
			HabitatModifier modifier = (HabitatModifier) context.session.gameModel.modifierList.getById(i);
			items.add(newObjectItem(4, modifier).withSelectable(false).build());
		}
	}

	@Override
	public SectionCellFactory getViewType(int type) {
		// Type 1 maps to the description factory and 3 to the caption factory. Types 0, 2, 4, 5
		// and 6 map to the spacer factory, and any other type gets null.
		SectionCellFactory factory = null;

		switch (type) {
		case 0:
		case 2:
		case 4:
		case 5:
		case 6:
			factory = SectionCellFactory.spacerFactory;
			break;
		case 1:
			factory = SectionCellFactory.descriptionFactory;
			break;
		case 3:
			factory = SectionCellFactory.captionFactory;
			break;
		}
		return factory;
	}

	public void buildSections(BkContext context) {
		// The list is replaced on every call, so rebuilding never duplicates rows.
		items = new ArrayList<>();
		if (knowledge != null) {
			items.add(newObjectItem(0, knowledge).withSelectable(false).build());

			items.add(newObjectItem(1, knowledge).withSelectable(false).build());

			if (knowledge.requiredKnowledges != null && knowledge.requiredKnowledges.length > 0) {
				for (int req : knowledge.requiredKnowledges) {
					// Required-knowledge rows are left selectable, so a tap reaches the listener's
					// type-2 case and opens that knowledge.
					items.add(newObjectItem(2, (Knowledge) context.session.gameModel.knowledgeList.getById(req)).build());
				}
			}
			KnowledgeOrder order = context.session.getHabitat().getKnowledgeOrders().findById(knowledge.primaryKey);
			if (order != null) {
				// Rows are added only for the habitat's own pending order of this knowledge. The
				// completion time lets the row's remaining time be tracked.
				items.add(newObjectItem(6, order).withSelectable(false).withTime(order.getCompleteDate().getTime()).build());
			}
			items.add(newObjectItem(3, knowledge).withSelectable(false).build());
			addModifierSections(context);
			addEnablesSections(context);
		}
	}

	public void setKnowledge(Knowledge knowledge) {
		this.knowledge = knowledge;
	}

}
