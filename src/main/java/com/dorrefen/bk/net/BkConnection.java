/*
 * Sends REST actions to the service as POST calls through the base Connection, with headers set up
 * once per instance. Both request methods add PropertyListVersion=3 to the parameters. request
 * wraps every failure in a NETWORK-type NetworkException, while silentRequest lets the HTTP and IO
 * exceptions through.
 */
package com.dorrefen.bk.net;

import android.os.Build;

import java.io.IOException;
import java.io.Reader;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;

/**
 * the network connection to service urls for all
 * rest actions.
 *
 */
public class BkConnection extends Connection {

    /**
     * Headers added here are sent on every later request; Accept-Language is the device's default
     * language code in lower case, e.g. "de".
     */
    public BkConnection(URL url, String appName, String appVersion) {
        super(url);
        this.addHeader("Accept", "application/json");
        this.addHeader("Accept-Language", Locale.getDefault().getLanguage().toLowerCase(Locale.ENGLISH));
        this.addHeader("User-Agent", String.format("%s/%s (Android %s)", appName, appVersion,
                Build.VERSION.RELEASE));
        this.addHeader("Connection", "close");
    }

    public Reader request(String action, Map<String, String> params) throws NetworkException {
    	Map<String, String> postParams = new HashMap<String, String>();
    	
    	// The version entry is written into the caller's own map, so it stays there after the
    	// call; postParams is a separate copy that goes to post.
    	params.put("PropertyListVersion", "3");
    	postParams.putAll(params);
        try {
            return this.post(action, postParams);
        } catch (Exception e) {
            throw new NetworkException(e, NetworkException.Type.NETWORK);
        }
    }
    
    public Reader silentRequest(String action, Map<String, String> params) throws ClientProtocolException, IOException{
    	Map<String, String> postParams = new HashMap<String, String>();
        params.put("PropertyListVersion", "3");
        postParams.putAll(params);
        return this.post(action, postParams);
    }

}
