/*
 * When a() runs and the chained FirebaseInstanceId call returns a non-null value, subclasses are
 * told through onTokenReady.
 */
package com.dorrefen.bk.googleplay.notification;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public abstract class BkInstanceIdService extends FirebaseInstanceIdService {
  
  @Override
  public void a() {
    String refreshedToken = FirebaseInstanceId.c().d();
    if (refreshedToken != null) {
      onTokenReady();
    }
  }
  
  protected abstract void onTokenReady();
}
