/*
 * Turns the store's billing broadcasts into service starts for the billing service class a
 * subclass names. A purchase notification becomes a request for purchase information with its
 * notification id. Purchase state changes and response codes keep their action and carry their
 * extras on under the service's keys. Any other action is ignored and starts nothing.
 */
package com.dorrefen.bk.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorrefen.bk.activity.BkActivity;

/**
 * Receives the store's billing broadcasts and hands them to the app's billing service: a
 * purchase notification ("IN_APP_NOTIFY") asks for the purchase information, purchase state
 * changes and response codes are passed on with their extras.
 */
public abstract class BkBillingReceiver extends BroadcastReceiver {

    public abstract Class<? extends BkActivity> getMainActivity();

    public abstract Class<? extends BkBillingService> getBillingServiceClass();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Intent service = new Intent(context, getBillingServiceClass());
        if ("com.android.vending.billing.IN_APP_NOTIFY".equals(action)) {
            // The notification itself carries only an id, so the service is asked to fetch the
            // purchase information for it.
            service.setAction("ACTION_GET_PURCHASE_INFORMATION");
            service.putExtra("notification_id", intent.getStringExtra("notification_id"));
        } else if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action)) {
            service.setAction(action);
            service.putExtra("inapp_signed_data", intent.getStringExtra("inapp_signed_data"));
            service.putExtra("inapp_signature", intent.getStringExtra("inapp_signature"));
        } else if ("com.android.vending.billing.RESPONSE_CODE".equals(action)) {
            service.setAction(action);
            // A missing request id arrives as -1.
            service.putExtra("REQUEST_ID", intent.getLongExtra("request_id", -1));
            // A missing response code is sent as the ordinal of RESULT_ERROR, so the service
            // treats the broadcast as an error.
            service.putExtra("RESPONSE_CODE", intent.getIntExtra("response_code", BkBillingService.ResponseCode.RESULT_ERROR.ordinal()));
        } else {
            return;
        }
        // Reached only for the three known actions; the other branch returns first.
        context.startService(service);
    }
}
