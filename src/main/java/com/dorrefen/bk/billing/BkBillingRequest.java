/*
 * Records one billing request's context label, id and result code, and logs each change; id and
 * status stay 0 until set.
 */
package com.dorrefen.bk.billing;

import android.util.Log;

/**
 * Class to track request (ids and results) using the Google Play Billing.
 */
public class BkBillingRequest {
    public static final String TAG = BkBillingRequest.class.toString();

    private final String requestContext;

    /**
     * Key under which BkBillingObserver stores the request, so it must be set before registration.
     */
    private long requestId;

    private int resultStatus;


    public BkBillingRequest(String requestContext) {
        this.requestContext = requestContext;
        Log.i(TAG, "New request: <" + requestContext + ">");
    }

    public void setRequestId(long requestId) {
        this.requestId = requestId;
        Log.i(TAG, "Got id <"+requestId + ">for request:"+requestContext);
    }

    /**
     * Called when the observer matches a response code to this id; 0 is success.
     */
    public void setResultStatus(int resultStatus) {
        this.resultStatus = resultStatus;
        Log.i(TAG, "Got code <"+ resultStatus+"> for request:"+requestContext);

    }

    public long getRequestId() {
        return requestId;
    }

    public int getResultStatus() {
        return resultStatus;
    }


}
