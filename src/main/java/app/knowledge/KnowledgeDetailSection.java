/*
 * Binds each detail-screen item to its cell, switching on the same type numbers
 * KnowledgeDetailBuilder assigns and casting the view and payload to match. Most of the work is
 * the cost caption (type 3). It lists each resource cost after the cost modifier is applied, an
 * optional volume cost and the duration, and colors red any amount the habitat cannot cover. It
 * shows a research button only when the knowledge is not researched, not queued, and its required
 * building is present. EnablesEntry pairs an Enables kind with its target for the "enables" rows.
 */
package app.knowledge;

import android.util.SparseIntArray;
import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.model.game.Knowledge;
import com.dorrefen.bk.model.game.ModelObjectList;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.model.habitat.HabitatEntity;
import com.dorrefen.bk.model.habitat.KnowledgeOrder;
import com.dorrefen.bk.model.habitat.Resource;
import com.dorrefen.bk.model.habitat.ResourceMap;

import app.modifier.HabitatModifier;
import app.modifier.Trade;
import app.listeners.SectionCommandHandler;
import app.section.cell.CaptionCell;
import app.section.cell.DescriptionCell;
import app.section.cell.PrimaryCell;
import app.util.AppLogger;
import app.util.Strings;
import app.util.TimeUtils;
import binding.BaseSection;
import sectionlist.Itemized;
import sectionlist.SectionItem;

public class KnowledgeDetailSection extends BaseSection {

	public KnowledgeDetailSection(Itemized source, BkActivity context, EventListener eventListener, SectionCommandHandler commandHandler) {
		super(source, context, eventListener, commandHandler);
	}

	@Override
	public void bindView(View uniqueView, SectionItem item) {

		PrimaryCell cell;
		Knowledge knowledge;
		switch (item.getType()) {
		case 0:
			cell = (PrimaryCell) uniqueView;
			knowledge = (Knowledge) item.getPayload();
			cell.setLeftIcon(knowledge.getIconId(context));
			cell.setPrimaryText(knowledge.getName(context));
			break;
		case 1:
			DescriptionCell descriptionCell = (DescriptionCell) uniqueView;
			knowledge = (Knowledge) item.getPayload();
			descriptionCell.setDescriptionText(context.getString(knowledge.getDescriptionId(context)));
			break;
		case 2:
			cell = (PrimaryCell) uniqueView;
			knowledge = (Knowledge) item.getPayload();
			cell.setLeftIcon(knowledge.getIconId(context));
			cell.setPrimaryText(R.string.required);
			cell.setRightTextWithIcon(R.drawable.clickable_arrow, knowledge.getName(context));
			// The name of a required knowledge turns red while the current habitat does not yet
			// have it.
			if (!this.context.session.getHabitat().hasKnowledge(knowledge)) {
				cell.setRightTextColorRes(R.color.red);
			}
			break;
		case 4:
			cell = (PrimaryCell) uniqueView;
			HabitatModifier modifier = (HabitatModifier) item.getPayload();
			cell.setLeftIcon(modifier.getType().iconId);
			cell.setPrimaryText(modifier.getName(context));
			break;
		case 3:
			CaptionCell captionCell = (CaptionCell) uniqueView;
			knowledge = (Knowledge) item.getPayload();
			captionCell.setPrimaryText(R.string.cost);
			BkSession model = context.session;
			ModelObjectList<Trade> tradeList = model.gameModel.gameResourceList;
			SparseIntArray buildCosts = knowledge.buildResourceDictionary;
			ResourceMap habitatResources = model.getHabitat().getResources();
			// One cost modifier is created from the session and applied to every base cost in the
			// loop below.
			Knowledge.CostModifier costModifier = (Knowledge.CostModifier) Knowledge.CostModifier.factory().create(context.session);
			int key, count;
			String display;
			for (int i = 0; i < buildCosts.size(); i++) {
				key = buildCosts.keyAt(i);
				// count is the modified cost, and display is its decimal text, which is both shown
				// and used for the check below.
				count = Knowledge.applyCostModifier(costModifier, buildCosts.valueAt(i));
				display = String.valueOf(count);
				// A cost whose resource id is not in the trade list is skipped entirely.
				Trade trade = tradeList.getById(key);
				if (trade != null) {
					// The amount checked is display parsed back to an int, or -1 if parsing fails.
					// The resource checked is the one at position i of ResourceMap.trackedIds, so
					// the cost entries are expected to line up with that list.
					if (habitatResources.hasAtLeast((Integer) ResourceMap.trackedIds.get(i), Strings.parseIntOr(display, -1))) {
						captionCell.addDownCaption(trade.getIconResId(context), display);
					} else {
						captionCell.addDownCaptionColored(trade.getIconResId(context), u.a_2.d(context, R.color.red), display);
					}
				}
			}
			// A volume cost is shown only when both the resource id and the amount are positive.
			if (knowledge.volumeResource > 0 && knowledge.volumeAmount > 0) {
				Trade trade = tradeList.getById(knowledge.volumeResource);
				if (trade != null) {
					// The volume amount is compared with the habitat resource stored under 4, and
					// the entry turns red when that resource is short.
					if (((Resource) habitatResources.get(4)).getAmount() < knowledge.volumeAmount) {
						captionCell.addDownCaptionColored(trade.getIconResId(context), u.a_2.d(context, R.color.red), String.valueOf(knowledge.volumeAmount));
					} else {
						captionCell.addDownCaption(trade.getIconResId(context), String.valueOf(knowledge.volumeAmount));
					}
				}
			}
			// The duration is multiplied by 1000 before formatting; for example, 90 becomes 90000.
			display = TimeUtils.formatDuration(knowledge.buildDuration * 1000);
			captionCell.addDownCaption(R.drawable.duration, display);
			Habitat h = context.session.getHabitat();
			// The button appears only for knowledge that is not researched, not queued, and whose
			// required building the habitat has.
			if (!knowledge.isResearched(h) && !knowledge.isInOrderQueue(h) && knowledge.hasRequiredBuilding(context.session.getHabitat(), context.session.gameModel.buildingList)) {
				captionCell.setRightImageButton(R.drawable.event_knowledge_icon, 0);
				// When shown, the button is enabled only if the knowledge is affordable; otherwise
				// it stays visible but disabled.
				captionCell.setRightActionEnabled(knowledge.isAffordable(h, context.session));
			}
			break;
		case 5:
			cell = (PrimaryCell) uniqueView;
			EnablesEntry spec = (EnablesEntry) item.getPayload();
			cell.setLeftIcon(spec.target.getIconId(context));
			cell.setPrimaryText(spec.target.getName(context));
			cell.setRightIcon(R.drawable.clickable_arrow);
			cell.setSecondaryText(spec.enablesType.getDescription(spec.target, context));
			break;
		case 6:
			cell = (PrimaryCell) uniqueView;
			KnowledgeOrder order = (KnowledgeOrder) item.getPayload();
			if (order != null) {
				// Order rows are bound by the shared order binder; a null payload leaves the cell
				// as it is.
				app.fortress.OrderCellBinder.bindOrder(cell, item, order, context);
			}
			break;
		default:
			// Any other type is logged with a warning, and the view is left unbound.
			AppLogger.logWarning("KnowledgeDetailSection", "Unexpected SubType" + item.getType(), new IllegalStateException("Unexpected SubType" + item.getType()));
			break;
		}
	}

	/**
	 * Immutable pair that a type-5 row carries from the builder to this binder and to the detail
	 * listener.
	 */
	public static class EnablesEntry {

		public final Knowledge.Enables enablesType;
		public final HabitatEntity target;

		public EnablesEntry(Knowledge.Enables enablesType, HabitatEntity target) {
			this.enablesType = enablesType;
			this.target = target;
		}
	}

}
