/*
 * Specializes the shared broadcast receiver so that its main activity class resolves to this app's
 * CwActivity.
 */
package com.dorrefen.celtictribes.googleplay.receiver;

import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.receiver.BkBroadcastReceiver;
import com.dorrefen.celtictribes.googleplay.activity.CwActivity;

public class CwBroadcastReceiver extends BkBroadcastReceiver {
    @Override
    protected Class<? extends BkActivity> getMainActivityClass() {
        return CwActivity.class;
    }
}
