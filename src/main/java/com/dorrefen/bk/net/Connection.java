/*
 * Provides the HTTP transport for service connections: subclasses register headers with addHeader,
 * then call post, which sends the action to the base URL and returns a Reader over the response
 * body. Session cookies are carried between post calls in cookieList: each response's Set-Cookie
 * headers are reduced to name=value pairs and sent back as Cookie headers on the next call.
 * postTooSlowOn3GConnection is a second path through AndroidHttpClient that keeps cookies in the
 * HttpContext store instead. close releases the last connection and client that were opened.
 */
package com.dorrefen.bk.net;

import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.util.Log;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.impl.cookie.RFC2109Spec;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * handle a network connection.
 *
 */
public abstract class Connection {
    
    private static final String TAG = Connection.class.getName();

    private final URL url;
    private final List<Header> headers = new ArrayList<Header>();
    
    
    /**
     * Cookie header values from the last response that set cookies; null until then, and left
     * unchanged by responses without Set-Cookie.
     */
    private List<String> cookieList;
    
    /**
     * Last connection opened by post, kept so close can disconnect it.
     */
    private HttpURLConnection httpconn;
    
	/**
	 * the cookie name header
	 */
	private static final String SET_COOKIE = "Set-Cookie";
	private static final String COOKIE_VALUE_DELIMITER = ";";
	private static final char NAME_VALUE_SEPARATOR = '=';

	
	private AndroidHttpClient client;
	/**
	 * Holds the cookie store used only by postTooSlowOn3GConnection; post does not read it.
	 */
	private final HttpContext context;
    
	public Connection(URL url) {

        this.url = url;
        
        this.context = new BasicHttpContext();
        final CookieStore cookieStore = new BasicCookieStore();
        context.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
        
    }

    protected void addHeader(String name, String value) {
    	headers.add(new BasicHeader(name, value));
    }

    
    
    

    protected synchronized Reader post(String action, Map<String, String> params)
            throws ClientProtocolException, IOException {
        
    	
    	String port = "";
    	// getPort returns -1 when the URL has no explicit port, so the default port is left
    	// implied.
    	if(url.getPort() != -1){
    		port = ":" + String.valueOf(url.getPort());
    	}
    	final Uri uri = Uri.parse(url.getProtocol() + "://" + url.getHost() + port + url.getPath() + action);
        Uri.Builder uribuilder = uri.buildUpon();
        
        for (Map.Entry<String, String> p : params.entrySet()) {
            final String key = p.getKey();
            final String value = p.getValue();
            uribuilder.appendQueryParameter(key, value);
        }
        
        
        
        String uriStr = uribuilder.build().toString();
        
        
        URL urlToWorldServer = new URL(uriStr);
        httpconn = (HttpURLConnection) urlToWorldServer.openConnection();
        httpconn.setRequestMethod("POST");
        
        
        for (Header hdr : headers) {
        	httpconn.addRequestProperty(hdr.getName(), hdr.getValue());
        }
        
        if(cookieList != null && !cookieList.isEmpty()) {
        	for (int i = 0; i < cookieList.size(); i++) {
				httpconn.addRequestProperty("Cookie", cookieList.get(i));
			}
        }
        
        
        // Reading the header fields sends the request if it has not been sent yet, so cookies are
        // taken before the body stream is opened.
        cookieList = gettingTheCookiesWithTheFirstRequestToWorldServer(httpconn, cookieList);

        return new InputStreamReader(httpconn.getInputStream());
    }

    
    /**
     * Generate the cookies that the first request will be gettings from server.
     * 
     * @return Will be returned the Cookies in a list. 
     */
    private static List<String> gettingTheCookiesWithTheFirstRequestToWorldServer(HttpURLConnection connection, List<String> cookieList) {
    	
    	// With no header fields the previous cookie list is returned as is.
    	Map<String, List<String>> headerFields = connection.getHeaderFields();
    	if(headerFields == null || headerFields.isEmpty()) {
    		return cookieList;
    	}

    	final List<Cookie> simpleCookieList = new ArrayList<Cookie>();

    	for (Map.Entry<String, List<String>> entry : headerFields.entrySet()) {
			final String key = entry.getKey();
			if(key != null && key.equalsIgnoreCase(SET_COOKIE)) {
				for (String value : entry.getValue()) {
					// Only the first ';'-separated token is kept, so attributes drop out:
					// "sid=abc; Path=/" gives name "sid" and value "abc", split at the first '='.
					final StringTokenizer st = new StringTokenizer(value,	COOKIE_VALUE_DELIMITER);
					if(st.hasMoreTokens()) {
						final String token = st.nextToken();
						final String tmpKey = token.substring(0, token.indexOf(NAME_VALUE_SEPARATOR));	
						final String tmpValue = token.substring(token.indexOf(NAME_VALUE_SEPARATOR) +1, token.length());
						BasicClientCookie cookie = new BasicClientCookie(tmpKey, tmpValue);
						simpleCookieList.add(cookie);
					}
				}
			}
		}
    	
    	// The previous list is replaced only if this response set at least one cookie, and the new
    	// list holds only this response's cookies.
    	if(simpleCookieList.size() > 0) {
    		cookieList = new ArrayList<String>(simpleCookieList.size());
    		
    		// RFC2109Spec with the flag true formats all cookies into a single Cookie header,
    		// whose value is stored.
    		final List<Header> headers = new RFC2109Spec(null, true).formatCookies(simpleCookieList);
        	for (Header header : headers) {
    			cookieList.add(header.getValue());
    		}
    	}
    	
    	
    	return cookieList;
    }
    
    /**
     * Sends params as a UTF-8 form body over a new AndroidHttpClient with 60-second connect and
     * read timeouts, using the shared HttpContext so cookies from earlier calls on this path are
     * sent again. The client is stored so close can shut it.
     */
    protected Reader postTooSlowOn3GConnection(String action, Map<String, String> params)
    throws ClientProtocolException, IOException {
    	
    	client = AndroidHttpClient.newInstance("UA?");
    	HttpParams httpParameters = client.getParams();
    	HttpConnectionParams.setConnectionTimeout( httpParameters, 60 * 1000);
    	HttpConnectionParams.setSoTimeout(httpParameters, 60 * 1000);
    	String port = "";
    	if(url.getPort() != -1){
    		port = ":" + String.valueOf(url.getPort());
    	}
    	
    	HttpPost post = new HttpPost(url.getProtocol() + "://" + url.getHost() + port + url.getPath() + action);
    	post.setHeaders(headers.toArray(new Header[0]));
    	
    	List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        for (Map.Entry<String, String> p : params.entrySet()) {
        	
            pairs.add(new BasicNameValuePair(p.getKey(), p.getValue()));
        }
        post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
        Log.d(TAG, String.format("executing POST request url: %s, params: %s", post.getURI(), params));

        

        HttpResponse execute = client.execute(post, context);
        

        
        
        InputStreamReader isr = new InputStreamReader(execute.getEntity().getContent());
        return isr;
    }
    
    /**
     * Either field may be null if its path was never used; each is released only when set.
     */
    public void close(){
    	if(httpconn != null) {
    		httpconn.disconnect();
    	}
    	if (client != null)
    		client.close();
    }
    
    
    
   
}
