/*
 * Binds video offer items to PrimaryCell rows: types 1 and 2 show gold or resource videos, with an
 * enabled state and subtitle taken from the snapshot owner, and types 3 and 4 show a free gold
 * entry. Gold subtitles also depend on whether the consent manager allows ad requests.
 */
package app.store;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;

import binding.BaseSection;
import app.features.ActivityFeatures;
import app.section.cell.PrimaryCell;
import sectionlist.Itemized;
import sectionlist.SectionItem;
import app.ui.state.StatefulItem;
import app.util.AppLogger;

public class VideoProviderSection extends BaseSection {

	private final boolean isVideoEnabled;
	private final ConsentManager videoManager;

	public VideoProviderSection(Itemized source, BkActivity activity, EventListener listener) {
		super(source, activity, listener);
		ActivityFeatures features = activity.getFeatures();
		videoManager = context.getConsentManager();
		// True only when the activity has features and they are enabled.
		isVideoEnabled = !(features == null || !features.isEnabled());
	}

	private void setGoldSubtitle (PrimaryCell cell, StatefulItem.Snapshot source) {
		// Without ad consent the row always asks to tap; with consent, an enabled owner with index
		// -1 also asks to tap, any other index shows it with the gold label, e.g. 25 gives "25 "
		// plus the gold string, and a disabled owner shows loading.
		if (!videoManager.canRequestAds()) {
			cell.setSecondaryText(R.string.tap_to_load);
		}else if (source.getOwner().isEnabled()) {
			String loading = context.getString(R.string.tap_to_load);
			int hasVideo = source.getOwner().getIndex();
			if (hasVideo == -1 || !videoManager.canRequestAds()) {
				cell.setSecondaryText(loading);
			} else {
				cell.setSecondaryText(hasVideo + " " + context.getString(R.string.gold));
			}
		} else {
			cell.setSecondaryText(R.string.loading);
		}
	}

	private void setResourceSubtitle (PrimaryCell cell, StatefulItem.Snapshot source) {
		// Resource rows show tap-to-load when the owner is enabled and loading otherwise, with no
		// consent check.
		if (source.getOwner().isEnabled()) {
			cell.setSecondaryText(R.string.tap_to_load);
		} else {
			cell.setSecondaryText(R.string.loading);
		}
	}

	private void setNoSubtitle(PrimaryCell cell) {
	}

	@Override
	public void bindView (View view, SectionItem item) {
		switch(item.getType()) {
			case (1) : {
				PrimaryCell videoCell = (PrimaryCell) view;
				videoCell.setLeftIcon(R.drawable.watch_video_gold);
				videoCell.setRightIcon(R.drawable.video_icon);
				videoCell.setPrimaryText(R.string.gold_videos);
				StatefulItem.Snapshot snapshot = (StatefulItem.Snapshot) item.getPayload();
				// The cell's enabled flag follows the owner's, matching the loading subtitle shown
				// for a disabled owner.
				videoCell.setEnabled(snapshot.getOwner().isEnabled());
				setGoldSubtitle(videoCell, snapshot);
				setNoSubtitle(videoCell);
				break;
			}
			case (2) : {
				PrimaryCell videoCell = (PrimaryCell) view;
				videoCell.setLeftIcon(R.drawable.watch_video_resource);
				videoCell.setRightIcon(R.drawable.video_icon);
				videoCell.setPrimaryText(R.string.resource_videos);
				StatefulItem.Snapshot snapshot = (StatefulItem.Snapshot) item.getPayload();
				videoCell.setEnabled(snapshot.getOwner().isEnabled());
				setResourceSubtitle (videoCell, snapshot);
				break;
			}
			case (3) : {
				PrimaryCell videoCell = (PrimaryCell) view;
				videoCell.setLeftIcon(R.drawable.gold_popup_gift_icon);
				videoCell.setPrimaryText(R.string.free_gold);
				// Type 3 always reads tap-to-load, while type 4 sets no subtitle.
				videoCell.setSecondaryText(R.string.tap_to_load);
				break;
			}
			case (4) : {
				PrimaryCell videoCell = (PrimaryCell) view;
				videoCell.setLeftIcon(R.drawable.gold_popup_gift_icon);
				videoCell.setPrimaryText(R.string.free_gold);
				break;
			}
			default: {
				String msg = "Unexpected SubType" + item.getType();
				AppLogger.logWarning("VideoProviderSection", msg, new IllegalStateException(msg));
			}
		}
	}

}
