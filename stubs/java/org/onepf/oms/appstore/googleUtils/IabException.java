// Stand-in for OpenIAB's IabException: a billing failure with its response code.
package org.onepf.oms.appstore.googleUtils;

public class IabException extends Exception {
    public IabException(int response, String message) {
        // Keeps only the message; OpenIAB's also keeps the IabResult for getResult().
        super(new IabResult(response, message).getMessage());
    }
}
