package com.dorrefen.bk.net;

/**
 * basic representation of a service response.
 *
 */
public abstract class Response {

    /** the error key, may be null for successful request. */
    public String error;
    
    
}
