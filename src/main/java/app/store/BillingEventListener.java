/*
 * Starts a product purchase when a type 2 cell is selected and reacts to the outcome. A purchase
 * flow is built around the context's billing manager; the error, cancel and success callbacks each
 * update the type 2 SectionCellView cells, an error also shows an alert, and success may show a
 * confirmation dialog and then notifies the session.
 */
package app.store;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.dialog.AlertDialogs.AlertDialogBuilder;
import com.dorrefen.bk.pay.BillingManager;
import com.dorrefen.bk.pay.PurchaseFlow;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;

import app.billing.Product;
import presenter.DialogPresenter;
import app.listeners.BaseListener;
import app.section.cell.InteractiveCell;
import sectionlist.SectionItem;
import app.ui.section.SectionCellView;
import app.util.AppLogger;

public class BillingEventListener extends BaseListener {

	public BillingEventListener(ListViewController controller) {
		super(controller);
	}

	private void purchase (Product product) {

		final BkActivity activity = controller.getActivity();
		BillingManager billingManager = context.getBillingManager();

		// Without a billing manager the selection is dropped silently: no flow starts and no views
		// are updated.
		if (billingManager != null) {
			PurchaseFlow purchaseFlow = new PurchaseFlow(activity, billingManager);
			purchaseFlow.launch(activity, product, new BillingManager.ConsumeListener() {
				@Override
				public void onPurchaseError(String errorString) {
					// Dialog work is posted through runOnUiThread, which runs it at once when
					// already on the UI thread and queues it otherwise.
					activity.runOnUiThread(new Runnable() {
						public void run() {
							AlertDialogBuilder builder = new AlertDialogBuilder()
									.setCancelable(false).setTitle(R.string.error).setMessage(R.string.purchase_error).setPositiveButton(R.string.ok);
							DialogPresenter.instance.show(builder);
						}
					});
					controller.updateViews(SectionCellView.class, 2);
				}

				@Override
				public void onPurchaseCancelled() {
					controller.updateViews(SectionCellView.class, 2);
				}

				@Override
				public void onPurchaseSucceeded(final org.onepf.oms.appstore.googleUtils.e_2 purchase, final org.onepf.oms.appstore.googleUtils.g_2 result) {
					// A boolean resource decides whether the success dialog appears; the view
					// update and session update below run either way.
					if (activity.getResources().getBoolean(R.bool.show_purchase_succeed_dialog)) {
						activity.runOnUiThread(new Runnable() {
							public void run() {
								AlertDialogBuilder builder = new AlertDialogBuilder()
										.setCancelable(false).setTitle(R.string.gold).setMessage(R.string.gold_buy_successful).setPositiveButton(R.string.ok);
								DialogPresenter.instance.show(builder);
							}

						});
					}

					controller.updateViews(SectionCellView.class, 2);
					context.session.onSessionUpdate();
				}
			});
		}
	}

	@Override
	public boolean handleSectionEvent(SectionEvent event) {
		SectionItem sectionItem = event.getItem();
		InteractiveCell cell = (InteractiveCell) event.getView();

		// Only type 2 items carry a Product payload; a non-select event returns false without
		// logging, and any other type is logged as a warning.
		switch (sectionItem.getType()) {
			case 2:
				if (cell.isSelectEvent(event)) {
					purchase((Product) sectionItem.getPayload());
					return true;
				}
				break;
			default:
				String msg = "Unexpected SubType" + event.getItem().getType();
				AppLogger.logWarning("BillingEventListener", msg, new IllegalStateException(msg));
				return false;

			}
			return false;
		}
}
