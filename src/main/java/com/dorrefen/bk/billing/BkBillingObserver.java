/*
 * Drives in-app purchases through the BkBillingService singleton. Each BkBillingRequest it returns
 * waits in responseList under its id until setResponseCode delivers its result. A purchase
 * notification is verified through Session on a network task, tracked, confirmed to the billing
 * service, and the session refreshed; a success dialog follows unless a nonzero code was recorded.
 * The purchase screen is opened by reflection, so initGooglePlay must run before openGooglePlay.
 */
package com.dorrefen.bk.billing;

import com.dorrefen.bk.model.Session;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.util.Log;

import com.mobileapptracker.MobileAppTracker;
import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.activity.UpdateAndPurchaseInfo;
import com.dorrefen.bk.dialog.BkAlertDialog;
import com.dorrefen.bk.ext.AsyncNetworkTask;
import com.dorrefen.bk.net.NetworkError;
import com.dorrefen.bk.net.NetworkException;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BkBillingObserver {

    /**
     * Parameter types of Activity.startIntentSender: the sender, fill-in intent, flags mask, flags
     * values and extra flags.
     */
    private static final Class<?>[] START_INTENT_SENDER_SIG = new Class[]{
            IntentSender.class, Intent.class,
            int.class, int.class, int.class
    };

    public static final String TAG = BkBillingObserver.class.toString();
    /**
     * Pending requests by request id; an entry leaves when its response code arrives.
     */
    public Map<Long, BkBillingRequest> responseList = new HashMap<Long, BkBillingRequest>();

    public static List<VerifiedProductItem> items = new ArrayList<VerifiedProductItem>();

    private final BkActivity activity;


    /**
     * Stays null until initGooglePlay finds the method. While null, openGooglePlay's invoke
     * throws, and the exception is caught and logged.
     */
    private Method mStartIntentSender;

    /**
     * Set by any nonzero response code since the last openGooglePlay, and read before the success
     * dialog is shown.
     */
    private boolean errorOccured = false;

    public BkBillingObserver(BkActivity activity) {
        this.activity = activity;
    }

    /**
     * Code 0 means success. A nonzero code sets the error flag even when the id is not in
     * responseList, where it is only logged.
     */
    public void setResponseCode(long requestId, int code) {

        if (code != 0) {
            errorOccured = true;
        }
        if (responseList.containsKey(requestId)) {
            responseList.get(requestId).setResultStatus(code);
            responseList.remove(requestId);
        } else {
            Log.i(TAG, "try to set status <" + code + ">for resquest <" + requestId
                    + ">. Request not found!");
        }
    }

    public void initGooglePlay(BkActivity a) {
        try {
            mStartIntentSender = a.getClass().getMethod(
                    "startIntentSender", START_INTENT_SENDER_SIG);
        } catch (SecurityException e) {
            mStartIntentSender = null;
        } catch (NoSuchMethodException e) {
            mStartIntentSender = null;
        }
    }

    public void openGooglePlay(PendingIntent pendingIntent, Intent fillInIntent) {
        // Cleared at the start of each purchase flow so an earlier failure does not hide this
        // flow's success dialog.
        errorOccured = false;
        try {
            Object[] mStartIntentSenderArgs = new Object[5];
            mStartIntentSenderArgs[0] = pendingIntent.getIntentSender();
            mStartIntentSenderArgs[1] = fillInIntent;
            mStartIntentSenderArgs[2] = Integer.valueOf(0);
            mStartIntentSenderArgs[3] = Integer.valueOf(0);
            mStartIntentSenderArgs[4] = Integer.valueOf(0);
            // Flags mask, flags values and extra flags are all 0.
            mStartIntentSender.invoke(activity, mStartIntentSenderArgs);
        } catch (Exception e) {
            Log.e(TAG, "error starting activity", e);
        }
    }

    /**
     * Purchases an item.
     *
     * @param productId the productId
     */
    public void purchaseItem(final String productId) {
        // The id is read during registration, so the service must set it on the request before
        // returning; otherwise the request is stored under 0.
        registerRequest(BkBillingService.getInstance().purchaseItem(productId));
    }

    public void getPurchaseInformation(final String[] notifyIds) {

        AsyncNetworkTask.run(activity, new AsyncNetworkTask.NetworkTask() {
            @Override
            public void doNetwork() throws NetworkError, NetworkException {
                // Fetched on the network task, since it asks the session for the key.
                Long secKey = Long.valueOf(Session.current.googlePlayGetSecurityKey());

                registerRequest(BkBillingService.getInstance()
                        .getPurchaseInformation(notifyIds, secKey.longValue()));

            }
        });
    }

    /**
     * A request with an id already present replaces the earlier entry.
     */
    public void registerRequest(BkBillingRequest response) {
        this.responseList.put(response.getRequestId(), response);
    }

    /**
     * Aktualisisiert einen Kauf vom Google Play billing service
     *
     * @param signedData den zu verifizierenden String
     * @param signature  die Signatur, mit der der String geprüft werden soll
     */
    public void purchaseStateChanged(final String signedData, final String signature) {
        AsyncNetworkTask.run(activity, new AsyncNetworkTask.NetworkTask() {

            @Override
            public void doNetwork() throws NetworkError, NetworkException {
                // This local list hides the static items field.
                List<VerifiedProductItem> items =
                        Session.current.googlePlayVerified(signedData, signature);

                // Tracking runs before confirmation, and its exceptions are swallowed so
                // confirmation still happens.
                trackPurchase(activity.context(), items);

                registerRequest(BkBillingService.getInstance().confirmNotification(items));

                // fetch current session
                Session.current.fireSessionUpdate();
            }

            @Override
            public void onPostExecute() {
                // Runs after doNetwork; any nonzero code delivered before this point suppresses
                // the dialog.
                if (!errorOccured) {
                    new BkAlertDialog.Builder(activity).setCancelable(false).setTitle(activity.context().getString(R.string.gold))
                            .setMessage(activity.context().getString(R.string.Gold_buy_successful))
                            .setDismissButton(R.string.ok).create().show();
                }
            }

        });
    }

    private void trackPurchase(BkContext context, List<VerifiedProductItem> items) {
        try {

            Map<String, Double> pricing = UpdateAndPurchaseInfo.current.googlePlayPurchase;

            for (final VerifiedProductItem item : items) {
                // Only items with purchase state 0 are reported.
                if (item.purchaseState == 0) {

                    MobileAppTracker mobileAppTracker = new MobileAppTracker(activity.context(), activity.context().getString(R.string.advertiser_id), activity.context().getString(R.string.app_key), false, true);

                    Map<String, String> params = new HashMap<String, String>();
                    params.put("item", item.productId);
                    // Price comes from the server-supplied table. A product priced 4.99 sends
                    // value "4.99" in USD; an unpriced one sends an empty value and sets no
                    // currency.
                    if (pricing.containsKey(item.productId)) {
                        params.put("value", pricing.get(item.productId).toString());
                        mobileAppTracker.setCurrencyCode("USD");
                    } else {
                        params.put("value", "");
                    }
                    params.put("quantity", "1");

                    mobileAppTracker.trackAction("in-app purchase", params);

                    Log.i(TAG, "purchased product: " + item.productId + " state:" + item.purchaseState + " value:" + params.get("value"));
                }


            }
        } catch (Exception e) {
            // ignore errors in purchase tracking
            e.printStackTrace();
        }

    }
}
