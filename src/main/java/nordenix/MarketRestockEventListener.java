/*
 * Handles the market's restock row. Tapping the info icon opens the help FAQ. Any other tap starts
 * a two-step request. RestockTask first calls restockStorage with -1 to fetch payment information,
 * and its onStart shows a confirmation dialog with that amount. RestockCallback, handed to the
 * dialog, then calls restockStorage again with the confirmed amount. The habitat comes from the
 * row payload built by MarketRestockItems.
 */
package nordenix;

import android.util.Pair;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.ixrotra.restock.IxroTraControllerRestock;
import com.dorrefen.engine.net.NetworkException;

import app.section.cell.ButtonCell;
import app.listeners.BaseListener;
import network.NetworkRequest;
import network.PaymentInfo;
import sectionlist.SectionItem;
import app.support.HelpshiftBridge;
import app.util.AppLogger;

/**
 * Handles events for the market's resource restock button.
 */
public class MarketRestockEventListener extends BaseListener {
  public MarketRestockEventListener(ListViewController controller) {
    super(controller);
  }

  /**
   * Starts restocking all resources for a given habitat.
   *
   * @param habitat Habitat to restock all resources for.
   */
  public void restockHabitat(Habitat habitat) {
    // The id is taken when the row is tapped and used for both requests.
    int habitatId = habitat.getId();
    BkSession bkSession = context.session;
    controller.runRequest(new RestockTask(this, bkSession, habitatId, habitat));
  }

  @Override
  public boolean handleEvent(SectionEvent sectionEvent) {
    SectionItem item = sectionEvent.getItem();
    switch (item.getType()) {
      case 0:
        ButtonCell cell = (ButtonCell) sectionEvent.getView();
        // The right image is the info icon; any other part of the row starts the restock.
        if (cell.isRightImageEvent(sectionEvent)) {
          HelpshiftBridge.showFaqSectionByResource(controller, R.string.helpshift_restock_resource_id);
        } else {
          // The first element of the row's pair is the habitat; the second, the restock date, is
          // not used here.
          Habitat payload = (Habitat) ((Pair<Object, Object>) item.getPayload()).first;
          restockHabitat(payload);
        }
        return true;
      default:
        String msg = "Unexpected SubType" + sectionEvent.getItem().getType();
        AppLogger.logWarning("MarketRestockEventListener", msg, new IllegalStateException(msg));
        return false;
    }
  }

  /**
   * Requests the restock cost for a habitat and asks for confirmation.
   */
  class RestockTask extends NetworkRequest {
    final MarketRestockEventListener listener;
    final BkSession session;
    final int habitatId;
    final Habitat habitat;

    private PaymentInfo result;

    RestockTask(MarketRestockEventListener marketRestockEventListener, BkSession bkSession, int habitatId, Habitat habitat) {
      listener = marketRestockEventListener;
      session = bkSession;
      this.habitatId = habitatId;
      this.habitat = habitat;
    }

    @Override
    public void execute() throws NetworkException {
      // Only requestInformation is kept; onStart reads it, so it depends on execute having stored
      // it.
      result = session.restockStorage(habitatId, -1).requestInformation;
    }

    @Override
    public void onStart() {
      final int paymentAmount = result.paymentAmount;
      // The amount is copied into the callback so the second request sends exactly the amount the
      // dialog displayed.
      IxroTraControllerRestock.showRestockDialog(listener.controller, paymentAmount, habitat.getName(), new RestockCallback(this, paymentAmount));
    }

    /**
     * Sends the restock request for the habitat with the confirmed payment amount.
     */
    class RestockCallback extends NetworkRequest {
      /**
       * The task gives the callback access to the session and habitat id.
       */
      final RestockTask task;
      final int paymentAmount;

      RestockCallback(RestockTask restockTask, int paymentAmount) {
        task = restockTask;
        this.paymentAmount = paymentAmount;
      }

      @Override
      public void execute() throws NetworkException {
        task.session.restockStorage(task.habitatId, paymentAmount);
      }
    }
  }
}
