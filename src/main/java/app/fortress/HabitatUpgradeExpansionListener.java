/*
 * Handles taps on fortress screen rows by item type. A plain select on a row passes the related
 * habitat to the controller's selectHabitat. Right-hand buttons start linking a castle, ask to
 * remove a linked expansion, or offer to speed up a running order. Linking may first ask for
 * confirmation, then sends the expansion request, through a buy-slot dialog when the fortress's
 * order queue has reached the upgrade's list boundary. Removal is confirmed in a dialog and then
 * runs as a network request through the controller.
 */
package app.fortress;

import android.content.DialogInterface;

import app.alliance2.AllianceHelpApi;
import app.listeners.BaseListener;
import app.modifier.Colonization;
import app.section.cell.InteractiveCell;
import app.section.cell.PrimaryCell;
import app.util.AppLogger;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.ExpansionCellHelper;
import com.dorrefen.bk.controller.HabitatUpgradeCellHelper;
import com.dorrefen.bk.dialog.AlertDialogs;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.model.habitat.HabitatList;
import com.dorrefen.bk.model.habitat.HabitatUpgradeOrder;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.engine.net.NetworkException;
import network.NetworkRequest;

public class HabitatUpgradeExpansionListener extends BaseListener {

	/**
	 * @param controller Current list view controller.
	 */
	public HabitatUpgradeExpansionListener(ListViewController controller) {
		super(controller);
	}

	/**
	 * Forwards to queueExpansionUpgrade on the given listener; the confirmation dialog's click
	 * handler calls it.
	 */
	static void startExpansion(HabitatUpgradeExpansionListener listener, final Habitat habitat,
			final PublicHabitat publicHabitat, final Colonization expansion) {
		listener.queueExpansionUpgrade(habitat, publicHabitat, expansion);
	}

	private void connectCastleToFortress(final Habitat habitat, final PublicHabitat publicHabitat) {
		HabitatList habitatList = context.session.player.getHabitats();
		// Non-null only if the castle is one of the player's own habitats, which is what lets the
		// is-a-center check below apply.
		Habitat currentFortress = habitatList.findById(publicHabitat.getId());

		// Clears open alerts before a confirmation may be shown.
		this.controller.getActivity().dismissAlerts();

		DialogInterface.OnClickListener listener;

		// Ask for confirmation when the castle is already linked to another
		// fortress center or is a fortress center itself
		int messageId = -1;
		// The already-linked check takes precedence over the is-a-center check, so only one
		// message is chosen.
		if (habitatList.hasFortressCenterFor(publicHabitat)) {
			messageId = R.string.the_castle_is_already_linked_to_another_fortress_center_are_you_sure_you_would_like_to_connect_this_castle_to_the_fortress_center;
		} else if (currentFortress != null && PublicHabitat.Type.FORTRESS_CENTER.equals(currentFortress.getType())) {
			messageId = R.string.this_castle_is_already_a_fortress_center_do_you_want_to_link_this_castle_to_another_fortress_center;
		}

		final Colonization expansion = (Colonization) context.session.gameModel.habitatUpgradeList
				.get("FortressExpansion");

		// -1 means no confirmation is needed and the expansion is queued right away.
		if (messageId != -1) {
			listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					startExpansion(HabitatUpgradeExpansionListener.this, habitat, publicHabitat, expansion);
				}
			};

			new AlertDialogs.Builder()
					.setCancelable(true)
					.setTitle(R.string.fortress_expansion)
					.setMessage(messageId)
					.setNegativeButton(R.string.cancel)
					.setPositiveButton(R.string.ok, listener)
					.setActivity(controller.getActivity())
					.show();
		} else {
			queueExpansionUpgrade(habitat, publicHabitat, expansion);
		}
	}

	/**
	 * Only hands the habitat to the controller's selectHabitat; nothing is removed here.
	 */
	private void removeHabitat(PublicHabitat publicHabitat) {
		this.controller.selectHabitat(publicHabitat);
	}

	/**
	 * Removal runs only after OK is pressed, through RemoveExpansionListener.
	 */
	private void confirmRemoveExpansion(PublicHabitat publicHabitat, Habitat fortress) {
		BkSession session = this.context.session;
		new AlertDialogs.Builder()
				.setTitle(R.string.remove_expansion)
				.setFormattedMessage(R.string.do_you_really_want_to_remove_x1_s_from_the_fortress_center_x2_s,
						publicHabitat.getName(this.context), fortress.getName(this.context))
				.setNegativeButton(R.string.cancel)
				.setPositiveButton(R.string.ok, new RemoveExpansionListener(this, session, publicHabitat, fortress))
				.setActivity(this.controller.getActivity())
				.show();
	}

	private void queueExpansionUpgrade(final Habitat habitat, final PublicHabitat publicHabitat,
			final Colonization expansion) {
		// Necessary Gold
		int speedupGold = 0;
		// Check speedup condition
		if (expansion != null && habitat.getOrderList().size() >= expansion.listBoundary) {
			// Speedup needed
			speedupGold = expansion.buildSpeedupCost;
		}
		// Final copy so the anonymous request can capture the gold amount.
		final int speedupGoldFinal = speedupGold;

		NetworkRequest request = new NetworkRequest() {
			@Override
			public void execute() throws NetworkException {
				context.session.constructFortressExpansion(habitat.getId(), publicHabitat.getId(), speedupGoldFinal);
			}
		};

		// A paid slot goes through the buy-slot dialog, which receives the same request together
		// with the player's current gold in its text; otherwise the request runs directly.
		if (speedupGold > 0) {
			int currentGold = this.context.session.player.getGold();
			String speedupTitle = this.context.getString(R.string.additional_upgrade_slot);
			String goldString = this.context.getString(R.string.gold);
			String speedupString = this.context.getString(
					R.string.your_upgrade_queue_is_full_an_additional_slot_costs_xd_xs_you_have_xd_xs, speedupGold,
					goldString, currentGold, goldString);
			this.controller.showBuySlotDialog(speedupGold, speedupTitle, speedupString, request);
		} else {
			controller.executeRequest(request);
		}
	}

	/**
	 * Returns true when the event was handled; cases 3 and 4 break to the final false when neither
	 * event matched.
	 */
	@Override
	public boolean onSectionEvent(SectionEvent event) {
		InteractiveCell v = (InteractiveCell) event.getView();
		switch (event.getItem().getType()) {
			case 1: {
				// Fortress center
				if (v.isSelectEvent(event)) {
					this.removeHabitat((Habitat) event.getItem().getPayload());
					return true;
				}
				return false;
			}
			case 2: {
				// Linked expansion
				HabitatUpgradeCellBinder.ExpansionItem item = (HabitatUpgradeCellBinder.ExpansionItem) event.getItem()
						.getPayload();
				if (v.isSelectEvent(event)) {
					this.removeHabitat(item.habitat);
					return true;
				} else if (((PrimaryCell) v).isRightImageButtonEvent(event)) {
					this.confirmRemoveExpansion(item.habitat, item.fortress);
					return true;
				}
				return false;
			}
			case 3: {
				// Castle that may be linked to the fortress
				ExpansionCellHelper helper = (ExpansionCellHelper) event.getItem().getPayload();
				if (((PrimaryCell) v).isSelectEvent(event)) {
					this.removeHabitat(helper.getHabitat());
					return true;
				} else if (((PrimaryCell) v).isRightImageButtonEvent(event)) {
					this.connectCastleToFortress(helper.getFortress(), helper.getHabitat());
					return true;
				}
				break;
			}
			case 4: {
				// Running expansion order
				HabitatUpgradeOrder order = (HabitatUpgradeOrder) event.getItem().getPayload();
				if (((PrimaryCell) v).isRightImageButtonEvent(event)) {
					HabitatUpgradeEventListener.confirmSpeedUp(order, this.controller, (PrimaryCell) v);
					return true;
				} else if (v.isSelectEvent(event)) {
					this.removeHabitat(order.getHabitat());
					return true;
				}
				break;
			}
			case 5: {
				// Surrounding castle
				InteractiveCell cell = (PrimaryCell) v;
				PublicHabitat habitat = (PublicHabitat) event.getItem().getPayload();
				if (cell.isSelectEvent(event)) {
					this.removeHabitat(habitat);
					return true;
				}
				return false;
			}
			// Unknown types are logged as warnings and reported as unhandled.
			default:
				String message = "Unexpected SubType" + event.getItem().getType();
				AppLogger.logWarning("HabitatUpgradeExpansionEventListener", message,
						new IllegalStateException(message));
				break;
		}
		return false;
	}

	/**
	 * OK handler of the removal dialog; it holds the session and both habitats needed to build the
	 * removal request.
	 */
	private static class RemoveExpansionListener implements DialogInterface.OnClickListener {
		private final HabitatUpgradeExpansionListener listener;
		private final BkSession session;
		private final PublicHabitat publicHabitat;
		private final Habitat habitat;

		RemoveExpansionListener(HabitatUpgradeExpansionListener listener, BkSession session,
				PublicHabitat publicHabitat, Habitat habitat) {
			this.listener = listener;
			this.session = session;
			this.publicHabitat = publicHabitat;
			this.habitat = habitat;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			this.listener.controller.executeRequest(new RemoveExpansionAction(this));
		}

		/**
		 * Sends removeFortressExpansion with the expansion habitat and its fortress through an
		 * AllianceHelpApi built on the stored session.
		 */
		private static class RemoveExpansionAction extends NetworkRequest {
			private final RemoveExpansionListener listener;

			RemoveExpansionAction(RemoveExpansionListener listener) {
				this.listener = listener;
			}

			@Override
			public void execute() throws NetworkException {
				AllianceHelpApi api = new AllianceHelpApi(this.listener.session);
				api.removeFortressExpansion(this.listener.publicHabitat, this.listener.habitat);
			}
		}
	}
}
