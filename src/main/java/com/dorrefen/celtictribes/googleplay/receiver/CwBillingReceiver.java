/*
 * Binds the shared purchase receiver to this app by naming the activity and billing service
 * classes it should use.
 */
package com.dorrefen.celtictribes.googleplay.receiver;

import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.billing.BkBillingReceiver;
import com.dorrefen.bk.billing.BkBillingService;
import com.dorrefen.celtictribes.googleplay.CwBillingService;
import com.dorrefen.celtictribes.googleplay.activity.CwActivity;

/**
 * Receiver for in app purchases.
 */
public class CwBillingReceiver extends BkBillingReceiver {
	
	public Class<? extends BkActivity> getMainActivity() {
	    return CwActivity.class;
    }

	@Override
    public Class<? extends BkBillingService> getBillingServiceClass() {
        // Names CwBillingService so the base receiver works with this app's subclass rather than
        // BkBillingService itself.
        return CwBillingService.class;
    }
    
}
