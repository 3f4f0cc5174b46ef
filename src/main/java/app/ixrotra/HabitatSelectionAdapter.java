/*
 * Lists the habitats given through setHabitats as selectable rows for the habitat selection
 * controller and marks the session's current habitat as selected. Unless hidden, a disabled
 * summary row built by HabitatResourceSection goes at the top between two spacers. loadItems must
 * run after setHabitats to pick up the list.
 */
package app.ixrotra;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.ui.castle.ixrotra.HabitatSelectionController;

import app.pelnefen.Habitat2;
import app.section.cell.SectionCellFactory;
import app.habitat2.BelsaRenBuilder;
import sectionlist.BaseSection;
import sectionlist.SectionItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HabitatSelectionAdapter extends BaseSection {

	private final HabitatSelectionController	controller;
	/**
	 * Starts empty; setHabitats replaces it with the caller's own list object.
	 */
	private List								habitats	= new ArrayList();
	private boolean								hideSummary;

	public HabitatSelectionAdapter(HabitatSelectionController controller) {
		this.controller = controller;
	}

	@Override
	public SectionCellFactory getViewType(int dataType) {
		// Habitat rows and the summary row both use type 0, so both get the habitat cell factory.
		switch (dataType) {
		case 0:
			return SectionCellFactory.habitatFactory;
		case 1:
		default:
			return null;
		}
	}

	public void loadItems(BkContext context) {
		items = new ArrayList();
		BkSession session = context.session;
		Habitat selectedHabitat = session.getHabitat();
		Habitat2 total = new Habitat2();
		total.model = session;
		total.name = context.getString(R.string.summary);
		total.points = 0;
		for (Iterator iterator = habitats.iterator(); iterator.hasNext();) {
			Habitat habitat = (Habitat) iterator.next();
			// Points are summed over the listed habitats into the summary object before it is
			// copied into a plain Habitat.
			total.points += habitat.getPoints();
			BelsaRenBuilder builder = new BelsaRenBuilder(
					habitat, controller, context);
			boolean isSelected = habitat.isSameAs(selectedHabitat);
			items.add(newObjectItem(0, builder).setSelected(isSelected).build());
		}
		if (!hideSummary) {
			// summary row over all habitats, framed by spacers
			Habitat totalHabitat = new Habitat();
			totalHabitat.update(total);
			// Inserted at indices 0 to 2 after the loop, so every habitat row shifts down by
			// three.
			items.add(0, SectionItem.SectionItems.spacer());
			items.add(1, newObjectItem(0, new HabitatResourceSection(context, totalHabitat, controller)).setEnabled(false).build());
			items.add(2, SectionItem.SectionItems.spacer());

		}
		// Reached only when the summary is hidden and the habitat list is empty, because the
		// summary adds three items.
		if (items.isEmpty())
			items.add(SectionItem.SectionItems.text(context.getString(R.string.no_results)));
	}

	public List getHabitats() {
		return habitats;
	}

	public void setHabitats(List habitats) {
		this.habitats = habitats;
	}

	public void setHideSummary(boolean hideSummary) {
		this.hideSummary = hideSummary;
	}
}
