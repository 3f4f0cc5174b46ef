/*
 * Reacts to taps on video offer cells. Types 1 and 2 start a video through watchVideo, which first
 * asks for consent when ads cannot yet be requested; type 3 applies a state to the card's owner,
 * and type 4 opens the offerwall. Owners are reached through the snapshot in each item's payload.
 */
package app.store;

import android.os.Bundle;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.profile.offerwall.OfferwallController;

import app.billing.AdsVideoInfoFactory;
import app.listeners.BaseListener;
import app.reward.RewardEvent;
import app.section.cell.PrimaryCell;
import sectionlist.SectionItem;
import app.ui.state.StatefulItem;
import app.util.AppLogger;
import consentapi.VideoResult;

import java.util.List;

public class VideoProviderListener extends BaseListener {

	private final ConsentManager videoManager;

	public VideoProviderListener(ListViewController controller) {
		super(controller);
		videoManager = context.getConsentManager();
	}

	private void onVideoFinished (VideoResult result) {
		context.post(new RewardEvent(1));
	}

	/**
	 * Triggers the only offerwall provider directly, otherwise opens the offerwall screen.
	 */
	public static void openOfferwall(Controller controller) {
		BkContext context = controller.getContext();
		List list = context.getOfferwallProviders();
		// Exactly one provider is started directly with a state from the factory; zero or several
		// providers open the offerwall screen with an empty bundle.
		if (list.size() == 1) {
			StatefulItem item = (StatefulItem) list.get(0);
			item.setState(AdsVideoInfoFactory.create(0, context));
		} else {
			controller.getNavigator().open(OfferwallController.class, new Bundle(0));
		}
	}

	private void watchVideo (StatefulItem.Snapshot snapshot, int type) {

		if (!videoManager.canRequestAds()) {
			// Without consent, the consent flow runs instead of the video, and its callback posts
			// a RewardEvent through onVideoFinished; the tapped item is left unchanged.
			videoManager.gatherConsent(controller.getActivity(), result -> onVideoFinished(result));
		} else {
			// With consent, the owner gets a state built for this video type and is refreshed
			// against the activity.
			StatefulItem.State loadingState = AdsVideoInfoFactory.create(type, context);
			snapshot.getOwner().setState (loadingState);
			snapshot.getOwner().refresh(controller.getActivity());
		}
	}

	@Override
	public boolean handleSectionEvent(SectionEvent event) {
		SectionItem sectionItem = event.getItem();
		PrimaryCell cell = (PrimaryCell) event.getView();

		switch (sectionItem.getType()) {

			case 1: {
				// For type 1, a right image event attaches the owner to the activity; it is
				// checked before selection, so it wins when both match.
				if (cell.isRightImageEvent(event)) {
					StatefulItem.Snapshot snapshot = (StatefulItem.Snapshot) sectionItem.getPayload();
					snapshot.getOwner().attach(controller.getActivity());
					return true;
				}
				if (cell.isSelectEvent(event)) {
					StatefulItem.Snapshot snapshot = (StatefulItem.Snapshot) sectionItem.getPayload();
					watchVideo(snapshot, 1);
					return true;
				}
				break;
			}
			case 2: {
				if (cell.isSelectEvent(event)) {
					StatefulItem.Snapshot snapshot = (StatefulItem.Snapshot) sectionItem.getPayload();
					watchVideo(snapshot, 2);
					return true;
				}
				break;
			}
			case 3: {
				if (cell.isSelectEvent(event)) {
					StatefulItem.Snapshot snapshot = (StatefulItem.Snapshot) sectionItem.getPayload();
					StatefulItem item = snapshot.getOwner();
					// Type 3 uses the type 0 factory state, the same one openOfferwall gives a
					// single provider, and applies it directly instead of refreshing.
					item.setState(AdsVideoInfoFactory.create(0, context));
					item.applyState(controller.getActivity());
					return true;
				}
				break;
			}
			case 4: {
				if (cell.isSelectEvent(event)) {
					openOfferwall(controller);
					return true;
				}
				break;
			}
			default:
				String msg = "Unexpected SubType" + event.getItem().getType();
				AppLogger.logWarning("VideoProviderEventListener", msg, new IllegalStateException(msg));
				return false;
		}
		return false;
	}
}
