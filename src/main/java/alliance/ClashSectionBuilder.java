/*
 * Builds the flat item list for the clash screen from three clash lists: ongoing, transit and
 * WelveRa, in that fixed order. Each list is filtered to the selected clash type, and clashes that
 * are already expired at build time are dropped. A header is inserted before a group only if that
 * group added at least one item. If no group added anything, a single text item shows the empty
 * message of the selected type. The setters only replace state, so buildSections must run again
 * before their changes appear.
 */
package alliance;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.BkDeviceDate;
import com.dorrefen.bk.model.alliance.AllianceClash;
import com.dorrefen.bk.model.alliance.AllianceClash.TYPE;

import app.ui.section.SectionCellView;

import java.util.ArrayList;
import java.util.List;

import sectionlist.BaseSection;
import sectionlist.SectionItem;
import sectionlist.SectionItem.ObjectItems;
import sectionlist.SectionItem.SectionItems;

public class ClashSectionBuilder extends BaseSection {

	/**
	 * The type filter starts as ATTACK until setClashType changes it.
	 */
	private TYPE clashType = TYPE.ATTACK;
	/**
	 * The lists start empty so that buildSections works before any setter is called. The setters
	 * store the caller's list itself, not a copy.
	 */
	private List<AllianceClash> ongoingClashes = new ArrayList<>();
	private List<AllianceClash> transitClashes = new ArrayList<>();
	private List<AllianceClash> welveRaClashes = new ArrayList<>();

	/**
	 * Appends the clashes of the selected type that are not over yet to the items.
	 * @param clashes the clashes to append
	 * @return the index of the first appended item
	 */
	private int appendClashes(List<AllianceClash> clashes) {
		// Returns the list size before appending, which is the index that the group's header would
		// take. For example, with 3 items already present and 2 matching live clashes, it returns
		// 3, the size becomes 5, and the caller inserts the header at 3.
		int section = items.size();
		for (AllianceClash clash : clashes) {
			TYPE type = clash.getType();
			if (!clashType.equals(type)) {
				continue;
			}
			BkDeviceDate arrivalDate = clash.getDate();
			// Expiry is checked against the current time for each clash, so a clash that ended
			// after it was fetched is still skipped.
			if (clash.isExpired(BkDeviceDate.now())) {
				// skip clashes that are already over
				continue;
			}
			SectionItem.SectionItemBuilder sectionItemBuilder = ObjectItems.ofObject(SectionCellView.class, clash).withType(type.ordinal());
			// The item gets a time only when the clash has a date. Undated clashes are still
			// added.
			if (arrivalDate != null) {
				sectionItemBuilder.withTime(arrivalDate.getTime());
			}
			items.add(sectionItemBuilder.build());
		}
		return section;
	}

	public void buildSections(BkContext context) {
		// Every build starts from a new list, so calling it repeatedly does not pile up duplicate
		// items.
		items = new ArrayList<>();
		int section;
		if (!ongoingClashes.isEmpty()) {
			section = appendClashes(ongoingClashes);
			// If the size did not change, the group added nothing and gets no header. Inserting at
			// the returned index pushes the group's own items down by one position.
			if (items.size() != section) {
				items.add(section, SectionItems.infoText(context.getString(R.string.ongoing_battles)));
			}
		}
		if (!transitClashes.isEmpty()) {
			section = appendClashes(transitClashes);
			if (items.size() != section) {
				items.add(section, SectionItems.infoText(context.getString(R.string.transits)));
			}
		}
		if (!welveRaClashes.isEmpty()) {
			section = appendClashes(welveRaClashes);
			if (items.size() != section) {
				items.add(section, SectionItems.infoText(context.getString(R.string.support_bridges_header)));
			}
		}
		// if all the sections are empty show a section with a message
		if (items.isEmpty()) {
			// The empty-state text depends on the selected type, not on which of the lists were
			// empty.
			items.add(SectionItems.text(context.getString(clashType.getEmptyMessage())));
		}

	}

	public void setOngoingClashes(List<AllianceClash> ongoingClashes) {
		this.ongoingClashes = ongoingClashes;
	}

	public void setWelveRaClashes(List<AllianceClash> welveRaClashes) {
		this.welveRaClashes = welveRaClashes;
	}

	public void setTransitClashes(List<AllianceClash> transitClashes) {
		this.transitClashes = transitClashes;
	}

	/**
	 * The new filter only takes effect on the next buildSections call.
	 */
	public void setClashType(TYPE clashType) {this.clashType = clashType;}
}
