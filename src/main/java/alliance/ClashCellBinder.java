/*
 * Binds one clash item to a SectionCellView. The left icon is always the attack icon, and the
 * primary text is the habitat's formatted name. The secondary text is the clash date, or a
 * "finished" label once the item is stale. Attack items also get, on the right, the alliance icon
 * of the player who owns the habitat.
 */
package alliance;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.BkDeviceDate;
import com.dorrefen.bk.model.PublicPlayer;
import com.dorrefen.bk.model.alliance.AllianceClash;
import com.dorrefen.bk.model.habitat.PublicHabitat;

import app.listeners.SectionCommandHandler;
import app.ui.section.SectionCellView;

import binding.BaseSection;

import sectionlist.Itemized;
import sectionlist.SectionItem;

public class ClashCellBinder extends BaseSection {
	/**
	 * Creates the binder for the clash cells.
	 *
	 * @param containerList the container list
	 * @param activity the activity
	 * @param eventListener the event listener
	 * @param sectionCommandHandler the section command handler
	 */
	public ClashCellBinder(Itemized<SectionItem> containerList, BkActivity activity, BaseSection.EventListener eventListener, SectionCommandHandler sectionCommandHandler) {
		super(containerList, activity, eventListener, sectionCommandHandler);
	}

	@Override
	public void bindView(View view, SectionItem sectionItem) {

		// Only items whose cell class is SectionCellView are bound, and their payload is cast to
		// AllianceClash, which is how ClashSectionBuilder creates them. Items of any other class
		// are left untouched.
		if (sectionItem.hasItemClass(SectionCellView.class)) {
			SectionCellView cell = (SectionCellView) view;
			AllianceClash clash = (AllianceClash) sectionItem.getPayload();
			cell.setLeftIcon(R.drawable.transit_attack);
			PublicHabitat habitat = clash.getHabitat();
			cell.setPrimaryText(context.getTextFormatter().format(habitat.getName(context)));
			// A stale item shows the finished label. A fresh item shows its date only when one is
			// set, so a fresh item with a null date gets no secondary text from this binder.
			if (!sectionItem.isStale(0)) {
				BkDeviceDate endDate = clash.getDate();
				if (endDate != null) {
					cell.setSecondaryText(endDate.format(context));
				}
			} else {
				cell.setSecondaryText(R.string.finished);
			}

			// The item type holds the ordinal of the clash TYPE that ClashSectionBuilder set with
			// withType, so the comparison is made against ATTACK's ordinal.
			if (sectionItem.getType() == AllianceClash.TYPE.ATTACK.ordinal()) {
				PublicPlayer player = habitat.getPlayer();
				cell.setRightIcon(context.session.player.getAllianceIcon(player));
			}
		}
	}
}
