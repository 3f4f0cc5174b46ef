/*
 * Fills PrimaryCell rows of the fortress screen by item type, matching the payloads
 * FortressUpgradeSection adds: the fortress habitat (1), an ExpansionItem (2), an
 * ExpansionCellHelper (3), a HabitatUpgradeOrder (4) or a PublicHabitat (5). Each case casts the
 * cell to PrimaryCell and sets icons and texts. Unknown types and a wrong type 4 payload are
 * logged rather than thrown.
 */
package app.fortress;

import android.view.View;

import app.listeners.SectionCommandHandler;
import app.section.cell.PrimaryCell;
import app.util.AppLogger;
import binding.SectionBinder;
import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.controller.ExpansionCellHelper;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.model.habitat.HabitatUpgradeOrder;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import sectionlist.Itemized;
import sectionlist.SectionItem;

public class HabitatUpgradeCellBinder extends SectionBinder {

	public HabitatUpgradeCellBinder(Itemized data, BkActivity activity, EventListener sectionCommandExecutor,
									SectionCommandHandler sectionCommandHandler) {
		super(data, activity, sectionCommandExecutor, sectionCommandHandler);
	}

	@Override
	public void bindView(View cell, SectionItem item) {
		switch (item.getType()) {
			case 1: {
				// Fortress center
				PrimaryCell v = (PrimaryCell) cell;
				PublicHabitat h = (Habitat) item.getPayload();
				v.setLeftIcon(R.drawable.center_habitat);
				v.setPrimaryText(context.getString(R.string.fortress_center));
				v.setSecondaryText(context.getFormatter().formatName(h.getName(this.context)));
				break;
			}
			case 2: {
				// Linked expansion
				PrimaryCell v = (PrimaryCell) cell;
				ExpansionItem i = (ExpansionItem) item.getPayload();
				v.setLeftIcon(R.drawable.center_habitat);
				v.setPrimaryText(context.getString(R.string.xd_expansion, i.position));
				v.setSecondaryText(i.habitat.getName(this.context));
				// The cancel action is set only for removable expansions, that is while the
				// fortress is not under construction; otherwise the right action is left as the
				// cell had it.
				if (i.removable) {
					v.setRightActionIcon(R.drawable.cancel_black);
					v.setRightActionEnabled(true);
				}
				break;
			}
			case 5: {
				// Surrounding castle
				PrimaryCell v = (PrimaryCell) cell;
				PublicHabitat habitat = (PublicHabitat) item.getPayload();
				v.setPrimaryText(habitat.getName(this.context));
				v.setSecondaryText(habitat.getHabitatType().getDescription(this.context));
				v.setLeftIcon(habitat.getBuildingType().getIconId());
				v.setRightIcon(context.session.player.getIconFor(habitat.getHabitatType()));
				break;
			}
			case 3: {
				// Castle that may be linked to the fortress
				PrimaryCell v = (PrimaryCell) cell;
				ExpansionCellHelper helper = (ExpansionCellHelper) item.getPayload();
				v.setLeftIcon(R.drawable.center_habitat);
				v.setPrimaryText(helper.getPrimaryText());
				v.setSecondaryText(helper.getSecondaryText());
				v.setRightImageButton(R.drawable.build, 0);
				// The build button is enabled only when the helper allows the action.
				v.setRightActionEnabled(helper.isActionEnabled());
				break;
			}
			case 4: {
				// Running expansion order
				PrimaryCell v = (PrimaryCell) cell;
				Object payload = item.getPayload();
				// A payload of the wrong class is logged with a ClassCastException instead of
				// failing the bind.
				if (payload instanceof HabitatUpgradeOrder) {
					HabitatUpgradeOrder order = (HabitatUpgradeOrder) payload;
					OrderCellBinder.bindOrder(v, item, order, this.context);
					PublicHabitat habitat = order.getHabitat();
					// After bindOrder, the target habitat's name replaces the primary text when
					// the order has a habitat.
					if (habitat != null) {
						String name = habitat.getName(this.context);
						v.setPrimaryText(name);
					}
				} else {
					String message = "tyring to cast " + AppLogger.getClassName(payload)
							+ " to HabitatUpgradeOrder";
					AppLogger.logError(HabitatUpgradeCellBinder.class.getName(), message, new ClassCastException(
							message));
				}
				break;
			}
			default:
				String logMessage = "Unexpected SubType" + item.getType();
				AppLogger.logWarning("HabitatUpgradeExpansionsSection", logMessage, new IllegalStateException(logMessage));
				break;
		}
	}

	/**
	 * Payload of a type 2 row: one-based position among linked expansions, the linked habitat, its
	 * fortress, and whether the cancel action is offered.
	 */
	public static class ExpansionItem {
		public final int position;
		public final PublicHabitat habitat;
		public final Habitat fortress;
		public final boolean removable;

		public ExpansionItem(int position, PublicHabitat habitat, Habitat fortress, boolean removable) {
			this.position = position;
			this.habitat = habitat;
			this.fortress = fortress;
			this.removable = removable;
		}
	}
}
