/*
 * Bridges the app to the Market billing service through the IMarketBillingService binder.
 * setActivity attaches an activity as the base context and binds; onServiceConnected then stores
 * the binder and publishes this object through getInstance. Each request method builds a Bundle
 * with createRequestBundle, sends it synchronously and wraps the returned request id in a
 * BkBillingRequest. Asynchronous results arrive as intents in onStart and are passed on to static
 * BkBillingResponseHandler methods. mService and isBound hold the shared connection state, and
 * every request method except isBillingSupported uses mService directly, so onServiceConnected
 * must have run first.
 */
package com.dorrefen.bk.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;
import com.dorrefen.bk.activity.BkActivity;

import java.util.List;

public class BkBillingService extends Service implements ServiceConnection {

    /**
     * Binder proxy set in onServiceConnected and cleared to null in onServiceDisconnected; null
     * means there is no live connection.
     */
    private IMarketBillingService mService;
    /**
     * Assigned only in onServiceConnected and never reset, so it is null until the first
     * connection and still points at this object after a disconnect.
     */
    public static BkBillingService serviceInstance;

    public static final String ACTION_MARKET_BILLING_SERVICE = "com.android.vending.billing.MarketBillingService.BIND";
    
    public static final String BILLING_REQUEST_ITEM_ID = "ITEM_ID";
    public static final String BILLING_REQUEST_ITEM_TYPE = "ITEM_TYPE";
    public static final String ITEM_TYPE_INAPP = "inapp"; 
    public static final String ITEM_TYPE_SUBSCRIPTION = "subs";
	public static final String BILLING_RESPONSE_PURCHASE_INTENT = "PURCHASE_INTENT";
    public static final String BILLING_RESPONSE_RESPONSE_CODE = "RESPONSE_CODE";
    /**
     * Same value that onStart uses as the default REQUEST_ID when a response-code intent carries
     * none.
     */
    public static long BILLING_RESPONSE_INVALID_REQUEST_ID = -1;    
    
    public final String KEY_BILLING_REQUEST = "BILLING_REQUEST";
    public final String KEY_API_VERSION = "API_VERSION";
    public final String KEY_PACKAGE_NAME = "PACKAGE_NAME";
    public static final String KEY_RESPONSE_CODE = "RESPONSE_CODE";
    public static final String KEY_REQUEST_ID = "REQUEST_ID";
    public static final String KEY_NONCE = "NONCE";
    public static final String KEY_NOTIFY_IDS = "NOTIFY_IDS";
    
    
    public static final String REQUEST_CHECK_BILLING_SUPPORTED = "CHECK_BILLING_SUPPORTED";
    public static final String REQUEST_CONFIRM_NOTIFICATIONS = "CONFIRM_NOTIFICATIONS";
    public static final String REQUEST_GET_PURCHASE_INFORMATION = "GET_PURCHASE_INFORMATION";
    public static final String REQUEST_PURCHASE  = "REQUEST_PURCHASE";    
    public static final String REQUEST_RESTORE_TRANSACTIONS = "RESTORE_TRANSACTIONS";
	public static final String TAG = BkBillingService.class.toString();
	/**
	 * Follows the result of the last bindService call and the connection callbacks; unbind checks
	 * it so that unbindService is called only while a binding is recorded.
	 */
	private boolean isBound = false;
    
    /**
     * Must run before any request. attachBaseContext makes the activity the base context that
     * getPackageName and bindService delegate to, and the handler receives the activity before
     * binding starts. The binder itself arrives later, in onServiceConnected.
     */
    public void setActivity(BkActivity activity) {
        attachBaseContext(activity);
        BkBillingResponseHandler.initGooglePlayActivity(activity);
        bindToMarketBillingService();
    }
    
    public static BkBillingService getInstance(){
        return serviceInstance;
    }    
    
    public static enum ResponseCode {
        RESULT_OK,
        RESULT_USER_CANCELED,
        RESULT_SERVICE_UNAVAILABLE,
        RESULT_BILLING_UNAVAILABLE,
        RESULT_ITEM_UNAVAILABLE,
        RESULT_DEVELOPER_ERROR,
        RESULT_ERROR;
        
        /**
         * Maps a wire response code to its constant by ordinal, so the declaration order above has
         * to match the codes the service sends. Any out-of-range value falls back to RESULT_ERROR:
         * with seven constants, both -1 and 7 do.
         */
        public static ResponseCode valueOf(int index) {
            ResponseCode[] values = ResponseCode.values();
            return index >= 0 && index < values.length ? values[index] : RESULT_ERROR;
        }
    }
    
    
    /**
     * Every request carries the method name, API version 2 and this app's package name; callers
     * add their method-specific keys to the returned Bundle.
     */
    protected Bundle createRequestBundle(String method) {
        Bundle request = new Bundle();
        request.putString(KEY_BILLING_REQUEST, method);
        request.putInt(KEY_API_VERSION, 2);
        request.putString(KEY_PACKAGE_NAME, getPackageName());
        return request;
    }    
    
    /**
     * Returns false while mService is null and starts a new bind as a side effect, so a caller
     * that gets false can retry after onServiceConnected has run.
     */
    private boolean isConntected() {
        boolean connected = true;
        if(mService == null){
            bindToMarketBillingService();
            connected = false;
        }            
        return connected;
    }     

	@Override
	public void onServiceConnected(ComponentName componentName, IBinder service) {
		Log.i(TAG, "MarketBillingService connected.");
		mService = IMarketBillingService.Stub.asInterface(service);
	    BkBillingService.serviceInstance = this;
        isBound = true;		
	}

	@Override
	public void onServiceDisconnected(ComponentName componentName) {
		Log.w(TAG, "Billing service disconnected");
		mService = null;
        isBound = false;		
	}
	
    /**
     * Dispatches three intent actions by exact string match; any other action, or a null intent,
     * is ignored.
     */
    @Override
    public void onStart(Intent intent, int startId) {
         if (intent != null) {
             String action = intent.getAction();

             if ("ACTION_GET_PURCHASE_INFORMATION".equals(action)) {
                 String notifyId = intent.getStringExtra("notification_id");
                 BkBillingResponseHandler.getPurchaseInformation(new String[]{notifyId});
             }
             else if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action)) {
                 String signedData = intent.getStringExtra("inapp_signed_data");
                 String signature = intent.getStringExtra("inapp_signature");
                 BkBillingResponseHandler.purchaseStateChanged(signedData, signature);
             }
             else if ("com.android.vending.billing.RESPONSE_CODE".equals(action)) {
                 // Missing extras default to request id -1 and to the RESULT_ERROR ordinal, 6,
                 // which ResponseCode.valueOf maps back to RESULT_ERROR.
                 long requestId = intent.getLongExtra("REQUEST_ID", -1);
                 int responseCodeIndex = intent.getIntExtra("RESPONSE_CODE", ResponseCode.RESULT_ERROR.ordinal());
                 BkBillingResponseHandler.setResponseCode(requestId, responseCodeIndex);
             }
         }
    }	
    
    
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind to this service; it acts only as a client of the
        // billing service.
        return null;
    }	
    
    private boolean bindToMarketBillingService() {
        boolean bindResult = false;
        try {
            Log.i(TAG, "binding to Market billing service");
            // isBound takes the bindService result. If bindService throws a SecurityException, the
            // assignment is skipped, isBound keeps its previous value and false is returned.
            bindResult = isBound = bindService(
                new Intent(ACTION_MARKET_BILLING_SERVICE), this, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            Log.e(TAG, "Security exception: " + e);
        }
        return bindResult;
    }
    
    public void unbind(BkActivity activity) {
        if (isBound) {
            // Unbinds through the given activity, the same context that setActivity attached; the
            // isBound guard skips the call when no binding is recorded.
            activity.unbindService(this);
            isBound = false;
        }
    }  
    
    /**
     * Asks the service synchronously and returns true only when the response code equals
     * RESULT_OK's ordinal, 0. A missing connection or a RemoteException gives false, so a call
     * made before onServiceConnected returns false even where billing works.
     */
    public boolean isBillingSupported()
    {
    	boolean retVal=false;
		if(isConntected()){		
	        BkBillingRequest bkResponse = new BkBillingRequest(REQUEST_CHECK_BILLING_SUPPORTED);
	        Bundle request = createRequestBundle(REQUEST_CHECK_BILLING_SUPPORTED);	            
	
	        try {
	            Bundle response = mService.sendBillingRequest(request);
	            final int responseCode = response.getInt(KEY_RESPONSE_CODE);
	            retVal= (responseCode == BkBillingService.ResponseCode.RESULT_OK
                        .ordinal());
	            bkResponse.setRequestId(response.getLong(KEY_REQUEST_ID));
	        } catch (RemoteException e) {
	            e.printStackTrace();
	        }

		}
        return retVal;
    }
    

    public void purchasePurchaseItem(String productId) {
    	BkBillingResponseHandler.purchaseItem(productId);    	
    }

    /**
     * Sends an in-app purchase request, not a subscription one, then passes the returned
     * PendingIntent and an empty fill-in Intent to BkBillingResponseHandler.openGooglePlay. If a
     * RemoteException occurs, the returned request has no request id set.
     */
    public BkBillingRequest purchaseItem(String productId) {
        Bundle request = createRequestBundle(REQUEST_PURCHASE);
        request.putString(BILLING_REQUEST_ITEM_ID, productId);
        request.putString(BILLING_REQUEST_ITEM_TYPE, ITEM_TYPE_INAPP);

        BkBillingRequest bkResponse = new BkBillingRequest(REQUEST_PURCHASE);
        try {
            Bundle response = mService.sendBillingRequest(request);
            bkResponse.setRequestId(response.getLong(KEY_REQUEST_ID));
            PendingIntent purchaseIntent = response.getParcelable(BILLING_RESPONSE_PURCHASE_INTENT);
            Intent intentFillIn = new Intent();
            BkBillingResponseHandler.openGooglePlay(purchaseIntent, intentFillIn);
        } catch (RemoteException e) {
            e.printStackTrace();
        }      
        
        return bkResponse;
    }   
    
    /**
     * secKey is sent under NONCE together with the notification ids; only the synchronous request
     * id is captured here.
     */
    public BkBillingRequest getPurchaseInformation(String[] notifyIds, long secKey){
        Bundle request = createRequestBundle(REQUEST_GET_PURCHASE_INFORMATION);
        request.putLong(KEY_NONCE, secKey);
        request.putStringArray(KEY_NOTIFY_IDS, notifyIds);
        BkBillingRequest bkResponse = new BkBillingRequest(REQUEST_GET_PURCHASE_INFORMATION);
        try {
            Bundle response = mService.sendBillingRequest(request);
            bkResponse.setRequestId(response.getLong(KEY_REQUEST_ID));
        } catch (RemoteException e) {
            e.printStackTrace();
        }    
        return bkResponse;
         
    }
    
    /**
     * Sends the notification id of each verified product in list order; an empty list sends an
     * empty array.
     */
    public BkBillingRequest confirmNotification(List<VerifiedProductItem> verifiedProducts){
        Bundle request = createRequestBundle(REQUEST_CONFIRM_NOTIFICATIONS);
        String[] notifyIds = new String[verifiedProducts.size()];
        int i = 0;
        for(VerifiedProductItem p: verifiedProducts){
            notifyIds[i++] = p.notificationId;
        }
        BkBillingRequest bkResponse = new BkBillingRequest(REQUEST_CONFIRM_NOTIFICATIONS);
        request.putStringArray(KEY_NOTIFY_IDS, notifyIds);
        try {
            Bundle response = mService.sendBillingRequest(request);
            bkResponse.setRequestId(response.getLong(KEY_REQUEST_ID));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        
        return bkResponse;
    }
}
