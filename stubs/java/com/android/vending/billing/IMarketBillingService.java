// Stand-in for the Android Market billing service interface (v1 in-app billing; not available here): every request answers RESULT_BILLING_UNAVAILABLE.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IMarketBillingService extends IInterface {
    Bundle sendBillingRequest(Bundle request) throws RemoteException;

    abstract class Stub extends Binder implements IMarketBillingService {
        private static final String DESCRIPTOR = "com.android.vending.billing.IMarketBillingService";

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static IMarketBillingService asInterface(final IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IMarketBillingService) {
                return (IMarketBillingService) local;
            }
            // The request is answered locally without a transaction on the binder, while a
            // generated proxy would send it to the remote service.
            return new IMarketBillingService() {
                @Override
                public Bundle sendBillingRequest(Bundle request) {
                    Bundle response = new Bundle();
                    response.putInt("RESPONSE_CODE", 3);
                    return response;
                }

                @Override
                public IBinder asBinder() {
                    return binder;
                }
            };
        }
    }
}
