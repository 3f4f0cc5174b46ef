package com.dorrefen.bk.net;

/**
 * represents a communication error with the backend service.
 * 
 */
public class NetworkError extends Error {

	/** the error message id. */
	public String messageKey;
	
	/**
	 * The message key is taken from the wrapped exception's message, which may be null.
	 */
	public NetworkError(Exception e){
		super(e);
		messageKey = e.getMessage();
	}
	public NetworkError(String message){
		super(message);
		messageKey = message;
	}
	
    
}
