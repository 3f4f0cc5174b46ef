/*
 * Routes each message to one of two consumers by its what code. EXCEPTION hands obj, cast to
 * Exception, to the exception consumer; ERROR hands obj, cast to Error, to the error consumer; any
 * other code is only logged as a warning.
 */
package com.dorrefen.bk.ext;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class BkHandler extends Handler {
	
	public static interface ErrorConsumer {
		public void consumeError(Error error);
	}
	
	public static interface ExceptionConsumer {
		public void consumeException(Exception exception);
	}
	
	public static final int EXCEPTION = 1;
	public static final int ERROR = 2;

	/**
	 * Both consumers must be set before a matching message arrives, because handleMessage calls
	 * them without a null check.
	 */
	private ErrorConsumer errorConsumer;
	private ExceptionConsumer exceptionConsumer;
	
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case EXCEPTION:
			exceptionConsumer.consumeException((Exception) msg.obj);
			break;
		case ERROR:
			errorConsumer.consumeError((Error) msg.obj);
			break;
		default:
			Log.w(BkHandler.class.getName(), "handler could not identify message type: <" + msg.what + "> " + msg);
		}
	}
	
	public void setErrorConsumer(ErrorConsumer errorConsumer) {
		this.errorConsumer = errorConsumer;
	}

	public void setExceptionConsumer(ExceptionConsumer exceptionConsumer) {
		this.exceptionConsumer = exceptionConsumer;
	}
}
