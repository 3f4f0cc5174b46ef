/*
 * Builds a list screen from two sections: a habitat detail section and, when there are events, an
 * event list section. Each section is backed by a model and listener that createModels creates.
 * createSections uses these fields and rebuilds both models from the context each time it runs.
 * The class also serves as the IxroTraController for habitat rows. It adds a distance caption for
 * habitats owned by someone else, passes resource and unit rows to the builder, and turns off
 * sorting, collapsing, footers, headers and start dates.
 */
package com.dorrefen.bk.ui.profile.event;

import android.content.Context;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.BkDeviceDate;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.ixrotra.IxroTraController;

import java.util.ArrayList;
import java.util.List;

import eventui.EventListSection;
import eventui.EventListSections;
import eventui.EventListener;
import eventui.HabitatDetailSection;
import eventui.HabitatEventListener;
import eventui.IxroTraSections;
import app.habitat2.CaptionEntry;
import app.habitat2.BelsaRenBuilder;

/** MVC controller to show the event list.
 */
public class EventListController extends ListViewController implements IxroTraController {

	private IxroTraSections habitatSections;
	private HabitatEventListener habitatEventListener;
	private EventListSections eventListSections;
	private EventListener eventListener;
	
	@Override
	public List<CaptionEntry> getCaptions(Habitat habitat) {
		// The session's own habitat is the reference point. Habitats with the same owner get no
		// caption, so null is returned for them.
		Habitat primaryHabitat = getSession().getHabitat();
		if (!habitat.isSameOwner(primaryHabitat)) {
			List<CaptionEntry> captions = new ArrayList<CaptionEntry>(1);
			// The distance from the session habitat is formatted into the xd_fields string and
			// shown as a single black caption.
			String captionText = getContext().getString(R.string.xd_fields, habitat.getDistanceTo(primaryHabitat));
			captions.add(new CaptionEntry(0, captionText, R.color.text_black));
			return captions;
		} else {
			return null;
		}
	}

	@Override
	public List getFooterRows(Habitat habitat) {
		return null;
	}

	@Override
	public int getHeaderHeight(Context context) {
		return 0;
	}

	@Override
	public BkDeviceDate getStartDate(Habitat habitat) {
		return null;
	}
	
	@Override
	public List getResourceRows(BelsaRenBuilder builder) {
		return builder.buildResourceRows(getContext());
	}
	
	@Override
	public List getUnitRows(BelsaRenBuilder builder) {
		return builder.buildUnitRows(getContext());
	}
	
	@Override
	public int getSortOrder(Habitat habitat) {
		// A sort order of -1 marks habitats as unsorted, and isUnsorted tests for exactly this
		// value.
		return -1; // we don't support sorting
	}
	
	@Override
	public boolean isCollapsible(Habitat habitat) {
		return false; // we don't support collapsing
	}

	@Override
	public boolean isUnsorted(Habitat habitat) {
		// Since getSortOrder always returns -1, this is always true unless that method changes.
		return getSortOrder(habitat) == -1;
	}

	@Override
	public void onLoad() {
		super.onLoad();
		setTitle(getString(R.string.event_list1));
		addTrackingType("ObType_TRANSLATIONS");
	}

	@Override
	protected void createModels() {
		this.habitatSections = new IxroTraSections(this);
		this.habitatEventListener = new HabitatEventListener(this);
		this.eventListSections = new EventListSections();
		this.eventListener = new EventListener(this);
	}

	@Override
	protected List createSections() {
		List sections = new ArrayList(2);

		// The habitat model is rebuilt every time sections are created, so the detail section
		// reflects the current context.
		this.habitatSections.buildSections(getContext());
		sections.add(new HabitatDetailSection(this.habitatSections, getSectionContext(), this.habitatEventListener, this));
		
		this.eventListSections.buildSections(getContext());
		// The event section is left out when the model has no items, so an empty event list shows
		// only the habitat detail.
		if (!this.eventListSections.getItems().isEmpty()) {
			sections.add(new EventListSection(this.eventListSections, getSectionContext(), this.eventListener, this));
		}
	
		return sections;
	}
	
	@Override
	public String getTag() {
		return "EventListController";
	}
}
