/*
 * Once a token is ready, asks the push manager to refresh its registration; it does nothing if the
 * context or push manager is null.
 */
package com.dorrefen.celtictribes.googleplay;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.googleplay.notification.BkInstanceIdService;

public class CwInstanceIdService extends BkInstanceIdService {
  
  @Override
  protected void onTokenReady() {
    final BkContext bkContext = (BkContext)getApplicationContext();
    if (bkContext != null && bkContext.getPushManager() != null) {
      bkContext.getPushManager().refreshRegistration();
    }
  }
}
