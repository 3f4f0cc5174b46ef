/*
 * Routes taps on the alliance help list to actions: on the player row (type 3) a select opens that
 * player's profile, and on the premium (type 4) or free (type 5) action row a select sends help
 * while the right icon opens the alliance help FAQ. Each help call is wrapped in a NetworkRequest
 * run by the controller, whose execute calls AllianceHelpApi and whose onFinish passes the helped
 * player to the player controller's updatePlayer. Premium help takes two steps: the first reply
 * may carry payment info, which leads to a payment confirmation wrapping a paid request. When the
 * initial free or premium call fails with NetworkClientCommand, onHelpFailed is called before the
 * exception is rethrown.
 */
package alliance.help;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.AllianceHelpPlayer;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.ui.alliance.help.AllianceHelpDialogs;
import com.dorrefen.bk.ui.alliance.help.player.AllianceHelpPlayerController;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.profile.player.PlayerProfileController;
import com.dorrefen.engine.net.NetworkClientCommand;
import com.dorrefen.engine.net.NetworkException;

import app.pelnefen.StartupGameData;
import app.alliance2.AllianceHelpApi;
import app.listeners.BaseListener;
import app.section.cell.InteractiveCell;
import app.section.cell.PrimaryCell;
import app.support.HelpshiftBridge;
import app.util.AppLogger;

import network.NetworkRequest;
import network.PaymentInfo;

import sectionlist.SectionItem;

public class AllianceHelpEventListener extends BaseListener {

	/**
	 * Kept with its specific type so updatePlayer and onHelpFailed can be reached; the inherited
	 * controller field is used for the generic calls.
	 */
	private final AllianceHelpPlayerController playerController;

	public AllianceHelpEventListener(AllianceHelpPlayerController playerController) {
		super(playerController);
		this.playerController = playerController;
	}

	@Override
	public boolean handleEvent(SectionEvent event) {
		SectionItem sectionItem = event.getItem();
		// The cast assumes every view routed here is an InteractiveCell; any other view type
		// throws ClassCastException before the switch.
		InteractiveCell cell = (InteractiveCell)event.getView();

		switch (sectionItem.getType()) {
			case 3: {
				if (cell.isSelectEvent(event)) {
					AllianceHelpPlayer player = (AllianceHelpPlayer) sectionItem.getPayload();
					PlayerProfileController.show(controller, player.getId());
					// True is returned only when an action was taken; other events on this row
					// break out and end in false.
					return true;
				}
				break;
			}
			case 4: {
				// Types 4 and 5 are built with primaryFactory in AllianceHelpMenu.getViewType,
				// which is what makes this cast hold.
				PrimaryCell primaryCell = (PrimaryCell) cell;

				if (primaryCell.isSelectEvent(event)) {
					sendPremiumHelp(((AllianceHelpSection.ActionItem) sectionItem.getPayload()).getPlayer());
					return true;
				} else if (primaryCell.isRightImageEvent(event)) {
					HelpshiftBridge.showFaqSectionByResource(controller, R.string.helpshift_alliance_help);
					return true;
				}
				break;
			}
			case 5: {
				PrimaryCell primaryCell = (PrimaryCell) cell;
				if (primaryCell.isSelectEvent(event)) {
					sendHelp(((AllianceHelpSection.ActionItem) sectionItem.getPayload()).getPlayer());
					return true;
				} else if (primaryCell.isRightImageEvent(event)) {
					HelpshiftBridge.showFaqSectionByResource(controller, R.string.helpshift_alliance_help);
					return true;
				}
				break;
			}
			// Unknown types are logged with an exception for the stack trace, not thrown, and the
			// method returns false.
			default: {
				String message = "Unexpected SubType" + event.getItem().getType();
				AppLogger.logWarning("AllianceHelpPlayerEventListener", message, new IllegalStateException(message));
			}
		}
		return false;
	}

	/**
	 * Static accessor used by the anonymous NetworkRequest classes to reach playerController
	 * through the enclosing listener.
	 */
	static AllianceHelpPlayerController getController(AllianceHelpEventListener allianceHelpEventListener) {
		return allianceHelpEventListener.playerController;
	}

	/**
	 * Sends free help to the player, or shows an error popup if the player cannot be helped.
	 *
	 * @param player player which should be helped.
	 */
	private void sendHelp(AllianceHelpPlayer player) {
		BkSession session1 = context.session;
		// The canBeHelped check runs before any request is queued; if it fails, only the error
		// popup is shown.
		if (player.canBeHelped()) {
			controller.runRequest(new NetworkRequest() {
				private AllianceHelpPlayer result;

				@Override
				public void execute() throws NetworkException {
					try {
						result = new AllianceHelpApi(session1).helpMemberForFree(player.getId());
					} catch (NetworkClientCommand e) {
						// onHelpFailed runs inside execute, before the exception propagates to
						// runRequest.
						getController(AllianceHelpEventListener.this).onHelpFailed();
						throw e;
					}
				}

				@Override
				public void onFinish() {
					// result is the player returned by helpMemberForFree in execute.
					getController(AllianceHelpEventListener.this).updatePlayer(result);
				}
			});
		} else {
			AllianceHelpDialogs.showErrorPopup(controller);
		}
	}

	/**
	 * Sends premium help to the player. If a payment is required, asks for confirmation first;
	 * shows an error popup if the player cannot be helped.
	 *
	 * @param player player which should be helped.
	 */
	private void sendPremiumHelp(AllianceHelpPlayer player) {
		final BkSession session1 = context.session;
		if (player.canBeHelped()) {
			final Player currentPlayer = session1.player;
			controller.runRequest(new NetworkRequest() {
				private StartupGameData result;

				@Override
				public void execute() throws NetworkException {
					try {
						AllianceHelpApi api = new AllianceHelpApi(session1);
						// The raw call returns the whole StartupGameData, so onFinish can decide
						// between the paid path and the direct result.
						result = api.helpMemberRaw(player.getId());
					} catch (NetworkClientCommand requestException) {
						getController(AllianceHelpEventListener.this).onHelpFailed();
						throw requestException;
					}
				}

				@Override
				public void onFinish() {
					PaymentInfo paymentInfo = result.requestInformation;
					// Non-null payment info means a payment is needed; the same amount is shown in
					// the popup and passed to helpMemberPaid, so the charged amount matches the
					// one displayed.
					if (paymentInfo != null) {
						final int amount = paymentInfo.paymentAmount;
						final String title = context.getString(R.string.alliance_help_premium_popup_title);
						final String bkGold = context.getGoldName();
						final String habitatName = resolveHabitatName(result.requestInformation);

						// Arguments go in a fixed order: helped player's name, habitat name, cost,
						// gold name, current gold, gold name again; the string resource must take
						// them in that order, e.g. cost 50 and gold 200 fill the third and fifth
						// slots.
						final String text = context.getString(R.string.alliance_help_premium_popup,
								player.getName(context),
								habitatName,
								amount,
								bkGold,
								currentPlayer.getGold(),
								bkGold
						);

						// The paid request is handed to the confirmation dialog instead of being
						// run directly.
						controller.showPaymentConfirmation(amount, title, text, new NetworkRequest() {
							private AllianceHelpPlayer helpedPlayer;

							@Override
							public void execute() throws NetworkException {
								AllianceHelpApi allianceHelpApi = new AllianceHelpApi(session1);
								helpedPlayer = allianceHelpApi.helpMemberPaid(player.getId(), amount);
							}

							@Override
							public void onFinish() {
								getController(AllianceHelpEventListener.this).updatePlayer(helpedPlayer);
							}
						});
					} else {
						// Without payment info the help already happened, and findHelpPlayer picks
						// the helped player out of the returned data by id.
						AllianceHelpApi allianceHelpApi = new AllianceHelpApi(session1);
						AllianceHelpPlayer helpedPlayer = allianceHelpApi.findHelpPlayer(result, player.getId());
						getController(AllianceHelpEventListener.this).updatePlayer(helpedPlayer);
					}
				}

				/**
				 * Gets the habitat name from the paymentInfo, or looks it up by the habitat id.
				 * @param paymentInfo a PaymentInfo object to get the habitat name from
				 * @return the castle name.
				 */
				private String resolveHabitatName(PaymentInfo paymentInfo) {
					// The name sent with the payment info wins; otherwise it is looked up from
					// habitatId as a castle.
					if (paymentInfo.habitatName != null) {
						return paymentInfo.habitatName;
					} else {
						return PublicHabitat.resolveName(context, paymentInfo.habitatId, PublicHabitat.Type.PublicType.CASTLE);
					}
				}
			});
		} else {
			AllianceHelpDialogs.showErrorPopup(controller);
		}
	}
}
