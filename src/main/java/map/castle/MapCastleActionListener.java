/*
 * Reacts to taps on the habitat action rows and runs the dialogs behind them. handleSectionEvent
 * dispatches on the row type: a tap on the right image opens a help FAQ section, and a select tap
 * opens a send screen, the formation confirmation or the claim flow. Claiming goes confirmClaim,
 * then ClaimClickListener, then ClaimHabitatTask, which calls back through notifySiege. Sending a
 * formation goes showFormationDialog, then SendFormationClickListener, then SendFormationTask. All
 * these steps share the controller and context inherited from BaseListener.
 */
package map.castle;

import android.content.DialogInterface;

import com.dorrefen.bk.R;
import com.dorrefen.bk.dialog.AlertDialogs.AlertDialogBuilder;
import com.dorrefen.bk.model.BkDeviceDate;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.PublicHabitat.Type.PublicType;
import com.dorrefen.bk.ui.castle.unit.UnitAndResourceController;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.map.arrivaltimefinder.ArrivalTimeFinderController;

import app.formation.LastFormation;
import app.listeners.BaseListener;
import app.section.cell.ButtonCell;
import app.section.cell.CaptionCell;
import app.section.cell.InteractiveCell;
import app.support.HelpshiftBridge;
import app.util.AppLogger;
import map.castle.MapCastleActionSection.MapLastFormationContainer;
import sectionlist.SectionItem;

public class MapCastleActionListener extends BaseListener {

	public MapCastleActionListener(ListViewController controller) {
		super(controller);
	}

	/*package*/ static void notifySiege(MapCastleActionListener listener, BkDeviceDate date, PublicType type) {
		listener.showSiegeNotice(date, type);
	}

	/**
	 * Shows a non-cancelable confirmation that names the target habitat. Only OK creates a
	 * SendFormationClickListener, so cancelling sends nothing. The soft keyboard is hidden before
	 * the dialog opens.
	 */
	private void showFormationDialog(MapLastFormationContainer last) {
		final LastFormation lfh = last.formation;

		String targetName = last.habitat.getName(this.context);
		int formationNameRes = lfh.getActionLabel();
		String msg = lfh.getConfirmMessage(this.context, targetName);
		this.controller.getBkActivity().hideSoftKeyboard();
		new AlertDialogBuilder().setCancelable(false).setTitle(formationNameRes)
				.setMessage(msg).setNegativeButton(R.string.cancel)
				.setPositiveButton(R.string.ok, new SendFormationClickListener(this, last, lfh))
				.create(this.controller.getBkActivity()).show();
	}

	private void showSiegeNotice(BkDeviceDate date, PublicType type) {
		// Type FORTRESS selects the fortress wording and every other type gets the castle wording.
		// The message fills in how long it is until claiming works again, taken from the given
		// date.
		boolean isFort = (type == PublicType.FORTRESS);

		int title;
		int content;
		if (isFort) {
			title = R.string.claim_the_fortress;
			content = R.string.a_siege_is_currently_happening_the_claiming_of_the_fortress_will_be_possible_again_in_x1_s;
		} else {
			title = R.string.claim_the_castle;
			content = R.string.a_siege_is_currently_happening_the_claiming_of_the_castle_will_be_possible_again_in_x1_s;
		}

		new AlertDialogBuilder().setCancelable(false).setTitle(title)
				.setMessage(this.context.getString(content, date.getTimeLeftText()))
				.setSingleButton(R.string.ok).create(this.controller.getBkActivity()).show();
	}

	@Override
	public boolean handleSectionEvent(SectionEvent event) {
		// Every row view is cast to InteractiveCell, and each case casts it again to its own cell
		// class, so a row bound with a different cell type throws ClassCastException here. Handled
		// taps return true, except the select tap on type 8, which returns false after opening the
		// finder. A tap that is neither a right-image nor a select event falls through to false.
		InteractiveCell viewHolder = ((InteractiveCell) event.getView());
		SectionItem item = event.getItem();
		switch (item.getType()) {
			// Types 1 to 5 and 8 share one pattern: the right image opens the matching help FAQ,
			// and select opens the action with the row payload as the target habitat.
			case 1: { // last formation
				CaptionCell tmp2 = ((CaptionCell) viewHolder);
				if (tmp2.isRightImageEvent(event)) {
					HelpshiftBridge.showFaqSectionByResource(this.controller,
											 R.string.helpshift_transit_10_id);
					return true;
				}
				if (viewHolder.isSelectEvent(event)) {
					MapLastFormationContainer last = (MapLastFormationContainer) item
							.getPayload();
					showFormationDialog(last);
					return true;
				}
			}
				break;
			case 2: { // attack
				ButtonCell tmp2 = ((ButtonCell) viewHolder);
				if (tmp2.isRightImageEvent(event)) {
					HelpshiftBridge.showFaqSectionByResource(this.controller,
											 R.string.helpshift_transit_2_id);
					return true;
				}
				if (viewHolder.isSelectEvent(event)) {
					PublicHabitat target = (PublicHabitat) item.getPayload();
					UnitAndResourceController.showSendAttack(this.controller, target);
					return true;
				}
			}
				break;
			case 3: { // defend
				ButtonCell tmp2 = ((ButtonCell) viewHolder);
				if (tmp2.isRightImageEvent(event)) {
					HelpshiftBridge.showFaqSectionByResource(this.controller,
											 R.string.helpshift_transit_0_id);
					return true;
				}
				if (viewHolder.isSelectEvent(event)) {
					PublicHabitat target = (PublicHabitat) item.getPayload();
					UnitAndResourceController.showSendSupport(this.controller, target);
					return true;
				}
			}
				break;
			case 4: { // send resources
				ButtonCell tmp2 = ((ButtonCell) viewHolder);
				if (tmp2.isRightImageEvent(event)) {
					HelpshiftBridge.showFaqSectionByResource(this.controller,
											 R.string.helpshift_transit_4_id);
					return true;
				}
				if (viewHolder.isSelectEvent(event)) {
					PublicHabitat target = (PublicHabitat) item.getPayload();
					UnitAndResourceController.showSendResources(this.controller, target);
					return true;
				}
			}
				break;
			case 5: { // spy
				ButtonCell tmp2 = ((ButtonCell) viewHolder);
				if (tmp2.isRightImageEvent(event)) {
					HelpshiftBridge.showFaqSectionByResource(this.controller,
											 R.string.helpshift_transit_6_id);
					return true;
				}
				if (viewHolder.isSelectEvent(event)) {
					PublicHabitat target = (PublicHabitat) item.getPayload();
					UnitAndResourceController.showSendSpy(this.controller, target);
					return true;
				}
			}
				break;
			case 6: // claim castle

				ButtonCell tmp1 = ((ButtonCell) viewHolder);
				if (tmp1.isRightImageEvent(event)) {
					HelpshiftBridge.showFaqSectionByResource(this.controller,
											 R.string.helpshift_buy_habitat_id);
					return true;
				}
				if (viewHolder.isSelectEvent(event)) {
					// Claim rows bound while stale stay tappable during a cooldown, so the
					// cooldown is checked again here. If the player cannot claim a castle now, the
					// cooldown dialog shows instead of the price confirmation.
					if (this.context.session.player.canClaim(PublicType.CASTLE)) {
						this.confirmClaim((PublicHabitat) item.getPayload());
					} else {
						this.showCastleCooldownDialog();
					}
					return true;
				}
				break;
			case 7: // claim fortress
				ButtonCell tmp5 = ((ButtonCell) viewHolder);
				if (tmp5.isRightImageEvent(event)) {
					HelpshiftBridge.showFaqSectionByResource(this.controller,
											 R.string.helpshift_buy_habitat_id);
					return true;
				}
				if (viewHolder.isSelectEvent(event)) {
					if (this.context.session.player.canClaim(PublicType.FORTRESS)) {
						this.confirmClaim((PublicHabitat) item.getPayload());
					} else {
						this.showFortressCooldownDialog();
					}
					return true;
				}
				break;
			case 8: { // arrival time finder
				ButtonCell tmp2 = ((ButtonCell) viewHolder);
				if (tmp2.isRightImageEvent(event)) {
					HelpshiftBridge.showFaqSectionByResource(this.controller,
											 R.string.helpshift_arrival_time_finder);
					return true;
				}
				if (viewHolder.isSelectEvent(event)) {
					PublicHabitat target = (PublicHabitat) item.getPayload();
					ArrivalTimeFinderController.show(this.controller, target);
					return false;
				}
			}
				break;
			default:
				// Any type outside 1 to 8 is logged as a warning, with an exception for its stack
				// trace, and is left unhandled.
				String message = "Unexpected SubType"
						+ event.getItem().getType();
				AppLogger.logWarning("MapCastleActionEventListener",
						message,
						new IllegalStateException(message));
				return false;
		}
		return false;
	}

	/**
	 * Builds the gold confirmation for a claim. The price comes from the session settings for the
	 * target's type and the credit is the player's current gold, and both are filled into the
	 * message. Only CASTLE uses the castle strings; any other type gets the fortress title and
	 * message.
	 */
	public void confirmClaim(PublicHabitat target) {
		this.controller.getBkActivity().hideSoftKeyboard();
		PublicType typ = target.getPublicType();
		String title = this.context.getString(typ == PublicType.CASTLE ? R.string.claim_the_castle
				: R.string.claim_the_fortress);
		int prize = this.context.session.settings.getClaimPrice(typ);
		int credit = this.context.session.player.getGold();
		int labelResId = typ == PublicType.CASTLE ? R.string.the_claiming_of_the_castle_costs_x1_d_gold_coins_you_currently_own_x2_d_gold_coins_do_you_wish_to_claim_the_castle
				: R.string.the_claiming_of_the_fortress_costs_x1_d_gold_coins_you_currently_own_x2_d_gold_coins_do_you_wish_to_claim_the_fortress;
		String label = this.context.getString(labelResId, prize, credit);
		// A new listener is created for each confirmation, so its one-shot submitted flag starts
		// fresh for every dialog.
		DialogInterface.OnClickListener callback = new ClaimClickListener(this, target, typ);
		this.controller.showGoldConfirmation(prize, title, label, callback);
	}

	/**
	 * Unlike the siege and formation dialogs, this notice is cancelable, and it shows no remaining
	 * time.
	 */
	public void showCastleCooldownDialog() {
		new AlertDialogBuilder().setCancelable(true).setTitle(R.string.claim_the_castle)
				.setMessageRes(R.string.the_selected_castle_can_only_be_annexed_after_the_cooldown)
				.setSingleButton(R.string.ok).create(this.controller.getBkActivity()).show();
	}

	public void showFortressCooldownDialog() {
		new AlertDialogBuilder().setCancelable(true).setTitle(R.string.claim_the_fortress)
				.setMessageRes(R.string.the_selected_fortress_can_only_be_annexed_after_the_cooldown)
				.setSingleButton(R.string.ok).create(this.controller.getBkActivity()).show();
	}
}
