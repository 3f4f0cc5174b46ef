/*
 * Handles taps on the available-knowledge list and holds the static purchase actions the other
 * knowledge listeners share. Every action uses the knowledge's buildSpeedupCost. Each either runs
 * a network request at once or passes it to controller.confirmPurchase with a formatted message,
 * so the server call runs only after the player confirms. handleOrderAction turns an order cell's
 * action state into starting research, speeding it up, or finishing it.
 */
package app.knowledge;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.model.game.Knowledge;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.model.habitat.KnowledgeOrder;
import com.dorrefen.bk.ui.castle.knowledge.KnowledgeDetailController;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.util.DrawableStates;
import com.dorrefen.engine.net.NetworkException;

import app.listeners.BaseListener;
import app.section.cell.PrimaryCell;
import app.util.AppLogger;
import network.NetworkRequest;
import sectionlist.SectionItem;

public class KnowledgeEventListener extends BaseListener {

	public KnowledgeEventListener(ListViewController controller) {
		super(controller);
	}

	@Override
	public boolean handleEvent(SectionEvent arg) {
		boolean handled = false;
		final SectionItem item = arg.getItem();
		final Knowledge knowledge;
		PrimaryCell cell;
		switch (item.getType()) {
		// Plain knowledge row: the right button starts research, and a select opens the
		// knowledge's detail. Any other touch is left unhandled.
		case 1:
			cell = (PrimaryCell) arg.getView();
			knowledge = (Knowledge) item.getPayload();
			if (cell.isRightImageButtonEvent(arg)) {
				buyAdditionalOrderSlot(controller, knowledge);
				handled = true;
			} else if (cell.isSelectEvent(arg)) {
				KnowledgeDetailController.show(controller, knowledge.primaryKey);
				handled = true;
			}
			break;
		case 2:
			cell = (PrimaryCell) arg.getView();
			KnowledgeOrder order = (KnowledgeOrder) item.getPayload();
			// The order's knowledge is resolved first. If it cannot be resolved, both branches are
			// skipped and the event is unhandled.
			knowledge = order.getKnowledge(context.session.gameModel.knowledgeList);
			if (cell.isRightImageButtonEvent(arg) && knowledge != null) {
				handleOrderAction(controller, knowledge, cell);
				handled = true;
			} else if (cell.isSelectEvent(arg) && knowledge != null) {
				KnowledgeDetailController.show(controller, knowledge.primaryKey);
				handled = true;
			}
			break;
		default:
			AppLogger.logWarning("KnowledgeEventListener", "Unexpected SubType" + arg.getItem().getType(), new IllegalStateException("Unexpected SubType" + arg.getItem().getType()));
			break;
		}
		return handled;
	}

	/**
	 * Asks the player to confirm paying buildSpeedupCost and then asks the server to finish the
	 * research. The message arguments are the name, the cost, the currency, the player's balance
	 * and the currency again.
	 */
	public static void finishResearchNow(Controller controller, final Knowledge knowledge) {
		final BkContext context = controller.getContext();
		final String title = context.getString(R.string.finish_research);
		final String currencyName = context.getCurrencyName();
		final String knowledgeName = knowledge.getName(context);
		final int speedupCost = knowledge.buildSpeedupCost;
		controller.confirmPurchase(speedupCost, title, context.getString(R.string.finishing_the_research_xs_instantly_costs_xd_xs_you_have_xd_xs, knowledgeName, speedupCost, currencyName, context.session.player.getCurrencyAmount(), currencyName), new NetworkRequest() {

			@Override
			public void execute() throws NetworkException {
				BkSession model = context.session;
				// The habitat is read when the request runs, not when the dialog is shown.
				model.finishKnowledgeResearch(model.getHabitat().getId(), knowledge.primaryKey, speedupCost);
			}
		});
	}

	/**
	 * If the habitat's knowledge queue has room, research starts at once with cost 0 and no
	 * confirmation. If the queue is full, the player must confirm paying buildSpeedupCost for an
	 * extra slot, and that amount is sent with the research request.
	 */
	public static void buyAdditionalOrderSlot(Controller controller, final Knowledge knowledge) {
		BkContext context = controller.getContext();
		final BkSession session = context.session;
		// The habitat is captured when the method is called, so a confirmed request targets the
		// habitat that was current at the tap.
		final Habitat habitat = session.getHabitat();
		if (!habitat.isKnowledgeQueueFull(session.settings)) {
			controller.getActivity().runRequest(new NetworkRequest() {

				@Override
				public void execute() throws NetworkException {
					session.researchKnowledge(habitat.getId(), knowledge, 0);
				}
			});
		} else {
			final int speedupCost = knowledge.buildSpeedupCost;
			String currencyName = context.getCurrencyName();
			controller.confirmPurchase(speedupCost, context.getString(R.string.additional_knowledge_order_slot), context.getString(R.string.your_knowledge_order_queue_is_full_an_additional_slot_costs_x1_d_x2_s_you_have_x3_d_x4_s, speedupCost, currencyName, session.player.getCurrencyAmount(), currencyName), new NetworkRequest() {

				@Override
				public void execute() throws NetworkException {
					session.researchKnowledge(habitat.getId(), knowledge, speedupCost);
				}
			});
		}
	}

	/**
	 * NOT_STARTED_YET starts research or buys a slot, NORMAL speeds the research up, and SPEEDEDUP
	 * finishes it at once. Any other state does nothing.
	 */
	public static void handleOrderAction(Controller controller, final Knowledge knowledge, final PrimaryCell cell) {
		if (cell.getActionState() == DrawableStates.STATE_NOT_STARTED_YET.getValue()) {
			buyAdditionalOrderSlot(controller, knowledge);
		} else if (cell.getActionState() == DrawableStates.STATE_NORMAL.getValue()) {
			speedUpResearch(controller, knowledge);
		} else if (cell.getActionState() == DrawableStates.STATE_SPEEDEDUP.getValue()) {
			finishResearchNow(controller, knowledge);
		}
	}

	/**
	 * Asks the player to confirm paying buildSpeedupCost and then asks the server to shorten the
	 * research. The habitat id is read when the request runs.
	 */
	public static void speedUpResearch(Controller controller, final Knowledge knowledge) {
		final BkContext context = controller.getContext();
		String title = context.getString(R.string.speedup_research);
		final String currencyName = context.getCurrencyName();
		final String knowledgeName = knowledge.getName(context);
		final int speedupCost = knowledge.buildSpeedupCost;
		controller.confirmPurchase(speedupCost, title, context.getString(R.string.research_time_reduction_for_xs_costs_xd_xs_you_have_xd_xs, knowledgeName, speedupCost, currencyName, context.session.player.getCurrencyAmount(), currencyName), new NetworkRequest() {

			@Override
			public void execute() throws NetworkException {
				BkSession model = context.session;
				model.speedupKnowledgeResearch(model.getHabitat().getId(), knowledge.primaryKey, speedupCost);
			}
		});
	}
}
