/*
 * Builds the gold purchase screen. The view is inflated at once, while the Google Play product
 * list is fetched off the UI thread by AsyncNetworkTask, and only then does setup fill in the gold
 * header, the free-gold offer wall entry and one row per product. setup reads the products field
 * that the network task fills, and refresh reruns setup on the UI thread to rebuild the screen
 * from the current session. Tapping a product either starts a purchase through the billing service
 * singleton or, when billing is not supported, shows a dialog offering to restart the activity.
 */
package com.dorrefen.bk.controller;

import com.dorrefen.bk.billing.BkBillingService;
import com.dorrefen.bk.model.Worlds;
import com.dorrefen.bk.model.Session;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sponsorpay.sdk.android.publisher.SponsorPayPublisher;
import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.UpdateAndPurchaseInfo;
import com.dorrefen.bk.billing.ProductItem;
import com.dorrefen.bk.billing.ProductList;
import com.dorrefen.bk.dialog.BkAlertDialog;
import com.dorrefen.bk.ext.AsyncNetworkTask;
import com.dorrefen.bk.net.NetworkError;
import com.dorrefen.bk.net.NetworkException;
import com.dorrefen.bk.view.ItemListView;
import com.dorrefen.bk.view.items.InformationView;
import com.dorrefen.bk.view.items.SimpleHeaderItem;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * View that allows the user to purchase gold.
 * 
 * 
 */
public class BillingController extends Controller {

  /**
   * Product list stored by the network task started in onCreateView; it stays null until that
   * task's doNetwork has returned.
   */
  private ProductList products;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container) {
    View view = inflater.inflate(R.layout.billing_view, container, false);
    AsyncNetworkTask.run(getActivity(), new AsyncNetworkTask.NetworkTask() {
      @Override
      public void doNetwork() throws NetworkException, NetworkError {
        // Runs in the background; the stored list is first read by setup, which is called from
        // onPostExecute.
        products = Session.current.getGooglePlayProductItems();
      }

      @Override
      public void onPostExecute() {
        setup();
      }
    });
    return view;
  }

  public void setup() {
    setTitle(Session.current.selectedHabitat().name);
    updateTitleBar();
    InformationView lHeader = (InformationView) findViewById(R.id.billing_header);
    lHeader.setIcon(R.drawable.gold_icon);
    // Shows the player's gold balance from the session next to the gold label.
    lHeader.setLabel(getString(R.string.gold), String.valueOf(Session.current.player.gold));

    /*
     * Free gold offer wall
     */
    SimpleHeaderItem lFreeHeader = (SimpleHeaderItem) findViewById(R.id.billing_free);
    lFreeHeader.setIcon(R.drawable.gold_icon);
    lFreeHeader.setLabel(getString(R.string.free_gold));
    lFreeHeader.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The offer wall gets the selected world id as pub0 and the device locale's country code
        // as pub1, and the player id as the user id.
        Map<String, String> params = new HashMap<String, String>();
        String KEY_WORLD_ID = "pub0";
        String KEY_USER_LOCALE = "pub1";
        params.put(KEY_WORLD_ID, String.valueOf(Worlds.current.selected.id));
        params.put(KEY_USER_LOCALE, String.valueOf(Locale.getDefault().getCountry()));
        SponsorPayPublisher.setCustomParameters(params);
        Intent intent = SponsorPayPublisher.getIntentForOfferWallActivity(getContext(),
            String.valueOf(Session.current.player.id));
        // Started for a result with request code 255, so the result is delivered to the hosting
        // activity.
        getActivity().startActivityForResult(intent, 255);
      }
    });

    ItemListView lOptionList = (ItemListView) findViewById(R.id.billing_options);
    // Clears the rows from an earlier setup so a refresh does not add the product rows a second
    // time.
    lOptionList.removeAllViews();
    for (final ProductItem productItem : products) {
      // The product's sort field is passed as the gold amount shown on the row.
      lOptionList.addView(createListItem(productItem, productItem.sort));
    }

  }

  @Override
  public void refresh() {
    super.refresh();
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        setup();
      }
    });
  }

  /**
   * Builds one clickable row whose label is gameValue, a space and the gold string; for example,
   * gameValue 500 gives "500 " followed by that string. Billing support is checked when the row is
   * tapped, not when it is built.
   */
  private SimpleHeaderItem createListItem(final ProductItem product, int gameValue) {
    final SimpleHeaderItem itm = new SimpleHeaderItem(getContext());
    itm.setIcon(R.drawable.gold_icon);
    itm.setLabel(new StringBuilder(String.valueOf(gameValue)).append(" ").append(getString(R.string.gold))
        .toString());
    itm.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (BkBillingService.getInstance().isBillingSupported()) {
          BkBillingService.getInstance().purchasePurchaseItem(product.identifier);
        } else {
          String message = getString(R.string.billing_not_supported_message);
          BkAlertDialog.Builder builder = new BkAlertDialog.Builder(getActivity());
          // Back can dismiss the dialog only when no forced update is pending.
          builder.setCancelable(!UpdateAndPurchaseInfo.current.forceUpdate);
          builder.setNegativeButton(R.string.restart, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();
              // Restarts the activity with its own launch intent. Pending transitions are
              // overridden both before finish and before start, and the no-animation flag is
              // added, so the restart runs without animation.
              Intent intent = getActivity().getIntent();
              getActivity().overridePendingTransition(0, 0);
              intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
              getActivity().finish();

              getActivity().overridePendingTransition(0, 0);
              getActivity().startActivity(intent);
            }
          });
          // The positive button carries the cancel label and only closes the dialog.
          builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();

            }
          });
          builder.setMessage(message);
          builder.setTitle(R.string.billing_not_supported_title);
          builder.create().show();
        }
      };
    });

    return itm;
  }
}
