package com.dorrefen.bk.net;

/**
 * a communication exception while connecting to a service
 * or while reading networkdata.
 *
 */
public class NetworkException extends Exception {
	
    /** the exception type. */
    public final Type type;
    
    /**
     * The type lets callers tell transport failures from parsing failures.
     */
    public NetworkException(final Exception e, final Type type) {
        super(e);
        this.type = type;
    }
    
    /**
     * BkConnection.request only ever wraps failures as NETWORK.
     */
    public enum Type {NETWORK, PARSING} 
    
}
