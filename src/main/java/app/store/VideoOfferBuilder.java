/*
 * Builds video offer items: when extras are shown, a collapsed entry comes first, then one
 * selectable item per video provider in the context. setItems, setVideoType and setShowExtras must
 * be called before buildSections, since provider items need a stored list, a non-zero type and a
 * still-live activity.
 */
package app.store;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.activity.BkActivity;

import app.billing.AdsVideoInfoFactory;
import app.section.cell.SectionCellFactory;
import app.sectionlist.SectionBuilder;
import app.ui.state.StatefulItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class VideoOfferBuilder extends SectionBuilder {

	private List videoItems;
	private WeakReference <BkActivity> activityRef;
	private int videoType = 0;
	private boolean showExtras = false;

	private void addCollapsedItems () {
		// One item yields a type 3 card from its snapshot; two or more yield a single type 4 item
		// with no payload; an empty list adds nothing.
		if (videoItems.size() > 0) {
			if (videoItems.size() == 1) {
				StatefulItem.Snapshot cardItem = ((StatefulItem)videoItems.get(0)).toSnapshot();
				items.add(newObjectItem(3, cardItem).build());
			} else {
				items.add(newObjectItem(4, null).build());
			}
		}
	}

	private void addVideoItems(BkContext context) {
		if (videoItems != null && activityRef != null && videoType != 0) {
			BkActivity activity = activityRef.get();
			if (activity != null) {
				// Every provider receives this same state object before its snapshot is taken, and
				// each item is added with the configured video type as its item type.
				StatefulItem.State disabledState = AdsVideoInfoFactory.create(videoType, context);

				for (int i = 0; i < context.getVideoProviders().size(); ++i) {
					int key  = context.getVideoProviders().keyAt(i);
					StatefulItem videoItem = (StatefulItem) context.getVideoProviders().get(key);
					videoItem.setState(disabledState);

					StatefulItem.Snapshot videoOffer = videoItem.toSnapshot();
					items.add(newObjectItem(videoType, videoOffer)
							.setSelectable(true).build());
				}
			}
		}
	}

	@Override public SectionCellFactory getViewType(int subType) {
		switch (subType) {
			case 1:case 2:case 3:case 4:
				return SectionCellFactory.spacerFactory;
		}
		return null;
	}

	public void buildSections(BkContext context) {
		items = new ArrayList<>();

		if (showExtras) {
			addCollapsedItems();
		}
		addVideoItems(context);
	}

	public void setItems(List videoItems, BkActivity activity) {
		this.videoItems = videoItems;
		activityRef = new WeakReference<>(activity);
	}

	public void setShowExtras(boolean showExtras) {
		this.showExtras = showExtras;
	}

	public void setVideoType(int videoType) {
		this.videoType = videoType;
	}
}
