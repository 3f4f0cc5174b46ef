/*
 * Handles an "init" start command by restoring gold purchases: it waits for the payment manager,
 * runs a store setup task, then starts a GoldPurchaseTask whose completed purchases show a success
 * dialog. On Android O and later it also runs in the foreground under notification id 993, which
 * onDestroy cancels.
 */
package com.dorrefen.bk.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import presenter.DialogPresenter;
import com.dorrefen.bk.dialog.basic.MessageDialog;
import com.dorrefen.bk.ext.StoreSetupTask;
import com.dorrefen.bk.pay.GoldPurchaseTask;
import com.dorrefen.bk.pay.PaymentManager;
import com.dorrefen.bk.pay.StoreConnection;
import com.dorrefen.bk.util.ErrorLogger;

import org.onepf.oms.appstore.googleUtils.e_2;
import org.onepf.oms.appstore.googleUtils.g_2;

public class InitService extends Service {
	private BkContext bkContext;
	private NotificationManager notificationManager;

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is used only through start commands.
		return null;
	}

	@Override
	public void onCreate() {
		// The cast assumes the application object is a BkContext and throws ClassCastException
		// otherwise.
		bkContext = (BkContext) getApplicationContext();
		super.onCreate();
		this.notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		startForegroundNotification();
	}

	@Override
	public void onDestroy() {
	  super.onDestroy();
	  // Uses the same id as startForeground, so the foreground notification is removed with the
	  // service.
	  notificationManager.cancel(993);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if ("init".equals(action)) {
				restorePendingPurchases();
			}
		} else {
			// A null intent is logged rather than thrown, and the service still returns normally.
			ErrorLogger.logException("InitService",
					"null intent", new NullPointerException("null intent"));
		}
		// After the process is killed, the system will not recreate the service just to redeliver
		// a null intent.
		return Service.START_NOT_STICKY;
	}

	private void restorePendingPurchases() {
		final PaymentManager paymentManager = bkContext.getPaymentManager();
		// With no payment manager, nothing is restored and no error is logged.
		if (paymentManager != null) {
			paymentManager.runWhenReady(new Runnable() {
				public void run() {
					StoreSetupTask storeSetupTask = new StoreSetupTask(new StoreConnection(bkContext, new StoreConnection.StoreConnectionListener() {
							public void onSetupFinished() {
								GoldPurchaseTask goldPurchaseTask = new GoldPurchaseTask(bkContext, paymentManager);
								goldPurchaseTask.start(new PaymentManager.PurchaseListener() {
										// Cancelled and failed purchases are ignored; only a
										// completed purchase tells the user.
										public void onPurchaseCancelled() {
										}
										public void onPurchaseFailed(String purchaseId) {
										}
										public void onPurchaseCompleted(e_2 result, g_2 purchaseData) {
											MessageDialog messageDialog = new MessageDialog();
											// Not cancelable, so the user has to dismiss the
											// message with the OK button.
											messageDialog.setCancelable(false);
											messageDialog.setTitle(R.string.gold);
											messageDialog.setMessage(R.string.gold_buy_successful);
											messageDialog.setPositiveButton(R.string.ok);
											DialogPresenter.show(messageDialog);
										}
								});
							}
					}));
					storeSetupTask.execute();
				}
			});
		}
	}

	private void startForegroundNotification() {
		final BkContext context = BkContext.from(getApplication());
		// Runs only on Android O or later and only when a BkContext is found, because the builder
		// needs its notification channel id.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O && context != null) {
			Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(this, context.getNotificationChannelId());
			builder.j(getString(R.string.client_name));
			builder.q(R.drawable.ic_stat_notificationicon);
			builder.setLargeIcon(icon);
			startForeground(993, builder.a());
			icon.recycle();
		}
	}

}
