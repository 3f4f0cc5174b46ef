/*
 * Runs a NetworkTask through an AsyncTask. The task's onPreExecute hook runs first, then doNetwork
 * on the background thread, then its onPostExecute hook, which is skipped if doNetwork threw one
 * of the two caught kinds. A NetworkException or NetworkError is not rethrown. It is posted to a
 * BkHandler as an EXCEPTION or ERROR message, and run builds a handler that sends both kinds to
 * the activity's error dialog.
 */
package com.dorrefen.bk.ext;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.net.NetworkError;
import com.dorrefen.bk.net.NetworkException;

public class AsyncNetworkTask extends AsyncTask<Void, Void, Void> {
	
	public abstract static class NetworkTask { 
		public void onPreExecute() {}
		public abstract void doNetwork() throws NetworkException, NetworkError; 
		public void onPostExecute() {}
	} 
	
	/**
	 * Set on the background thread when doNetwork fails; onPostExecute reads it to skip the task's
	 * success hook.
	 */
	private boolean cancelled = false;
	private final Handler handler;
	private final NetworkTask task;
	
	public AsyncNetworkTask(Handler handler, NetworkTask task) {
		this.handler = handler;
		this.task = task;
	}

	/**
	 * Runs the task for the activity; a failure is shown by the activity's error dialog handler.
	 */
	public static void run(final BkActivity activity, NetworkTask task) {
		// Built with no looper argument, so it binds to the calling thread's looper and the
		// consumers run on that thread; run must be called from a thread that has a looper.
		BkHandler handler = new BkHandler();
		handler.setExceptionConsumer(new BkHandler.ExceptionConsumer() {
			public void consumeException(Exception exception) {
				activity.getErrorDialogHandler().showError(exception, activity);
			}
		});
		handler.setErrorConsumer(new BkHandler.ErrorConsumer() {
			public void consumeError(Error error) {
				activity.getErrorDialogHandler().showError(new Exception(error.getMessage(), error), activity);
			}
		});
		new AsyncNetworkTask(handler, task).execute();
	}
	
	@Override
	protected void onPreExecute() {
		task.onPreExecute();
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		try {
			task.doNetwork();
		} catch (NetworkException e) {
			e.printStackTrace();
			Message msg = new Message();
			msg.obj = e;
			msg.what = BkHandler.EXCEPTION;
			handler.sendMessage(msg);
			cancelled = true;
			return null;
		} catch (NetworkError e) {
			e.printStackTrace();
			Message msg = new Message();
			msg.obj = e;
			msg.what = BkHandler.ERROR;
			handler.sendMessage(msg);
			cancelled = true;
			return null;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void nothing) {
		if (!cancelled) {
			task.onPostExecute();
		}
	}
}
