/*
 * One callback that takes a reply parsed as a dd-plist NSObject.
 */
package com.dorrefen.bk.model;

import com.dd.plist.NSObject;

/**
 * Receives the answer of a login-server request on the main thread.
 */
public interface ResponseHandler {

    void onResponse(NSObject response);
}
