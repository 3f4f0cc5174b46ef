/*
 * Posts form-encoded requests over HttpURLConnection and keeps a session between calls. Each
 * postForStream call sends the fixed headers added through addHeader, any per-call headers and the
 * cookie headers stored from the previous response. It then writes the body, reads the response's
 * Set-Cookie headers into the shared cookie state, and returns the body stream, unzipped when
 * gzip-encoded. Cookies and the login id live on the instance, so every request made through one
 * client shares them. Failures, including checked IO errors, leave as unchecked throws.
 */
package network;

import android.net.Uri;
import android.util.Log;

import com.dorrefen.engine.net.MaintenanceException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.impl.cookie.RFC2109Spec;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

public abstract class BaseHttpClient {
    /**
     * When set, each post also logs the target URL with the form parameters added as a query
     * string; the request itself is unchanged.
     */
    public static boolean debugLogging;
    private final String baseUrl;
    /**
     * Headers sent with every request, in the order they were added.
     */
    private final List headers = new ArrayList();
    /**
     * Cookie header values built from the last response that set cookies; null until such a
     * response arrives.
     */
    private List cookieHeaders;
    /**
     * Stored cookies keyed by name, created on the first response that carries Set-Cookie.
     */
    private Map cookies;
    private String loginId;

    public BaseHttpClient(URL url) {
        String port = "";
        if(url.getPort() != -1) {
            port = ":" + url.getPort();
        }

        // Query and fragment are dropped, and a colon is added only for an explicit port; e.g.
        // port 8443 and path /api give protocol, "://", host, ":8443", "/api". Request paths are
        // appended to this string as they are.
        this.baseUrl = url.getProtocol() + "://" + url.getHost() + port + url.getPath();
    }

    /**
     * Joins pairs as name=value with '&', each side URL-encoded as UTF-8; e.g. (a, "b c") and (d,
     * "e") give "a=b+c&d=e". An empty list gives an empty string.
     */
    private String encodeForm(List params) throws UnsupportedEncodingException {
        StringBuilder builder = new StringBuilder();
        Iterator iterator = params.iterator();
        boolean first = true;

        while(iterator.hasNext()) {
            NameValuePair pair = (NameValuePair)iterator.next();
            if(first) {
                first = false;
            } else {
                builder.append('&');
            }

            builder.append(URLEncoder.encode(pair.getName(), "UTF-8"));
            builder.append('=');
            builder.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
        }

        return builder.toString();
    }

    /**
     * Parses every Set-Cookie header of the response and keeps only the first name=value segment
     * of each, so attributes such as path or expiry are ignored.
     */
    private synchronized List readCookies(HttpURLConnection connection) {
        Map<String, List<String>> headerFields = connection.getHeaderFields();
        if (headerFields != null && !headerFields.isEmpty()) {
            List cookies = new ArrayList();

            for(Map.Entry<String,List<String>> entry : headerFields.entrySet()) {
                String key = entry.getKey();
                if(key != null && key.equalsIgnoreCase("Set-Cookie")) {
                    Iterator entryValue = ((List)entry.getValue()).iterator();

                    while(entryValue.hasNext()) {
                        String headerValue = (String)entryValue.next();
                        StringTokenizer tokenizer = new StringTokenizer(headerValue, ";");
                        if(tokenizer.hasMoreTokens()) {
                            String pair = tokenizer.nextToken();
                            String name = pair.substring(0, pair.indexOf('='));
                            String value = pair.substring(pair.indexOf('=') + 1, pair.length());
                            cookies.add(new BasicClientCookie(name, value));
                        }
                    }
                }
            }

            // The merge runs only when the response set cookies; otherwise the stored headers are
            // returned unchanged and the previous session goes on.
            if(cookies.size() > 0) {
                if(this.cookies == null) {
                    this.cookies = new HashMap();
                }

                ArrayList names = new ArrayList();
                Iterator iterator = cookies.iterator();

                while(iterator.hasNext()) {
                    Cookie cookie = (Cookie)iterator.next();
                    Cookie cook = (Cookie)this.cookies.get(cookie.getName());
                    names.add(cookie.getName());
                    // an empty value does not replace a cookie that is already stored
                    if(cook == null || cookie.getValue() != null && !"".equals(cookie.getValue())) {
                        this.cookies.put(cookie.getName(), cookie);
                    }

                    // The loginID cookie, matched without regard to case, sets the login id even
                    // when its value is empty.
                    if("loginID".equalsIgnoreCase(cookie.getName())) {
                        this.loginId = cookie.getValue();
                    }
                }

                // Stored cookies whose names this response did not send are dropped, so the store
                // follows the latest Set-Cookie set rather than growing across responses.
                this.cookies.keySet().retainAll(names);
                // The header list is rebuilt from the merged store through the RFC 2109 formatter,
                // giving the Cookie header values for the next request.
                this.cookieHeaders = new ArrayList(1);

                Header header;
                RFC2109Spec rfc2109Spec = new RFC2109Spec(null,true);

                    Iterator headerIterator = rfc2109Spec.formatCookies(new ArrayList(this.cookies.values())).iterator();
                    while(headerIterator.hasNext()) {
                        header = (Header)headerIterator.next();
                        this.cookieHeaders.add(header.getValue());
                    }

            }
        }

        return this.cookieHeaders;
    }

    protected void addHeader(String name, String value) {
        this.headers.add(new BasicHeader(name, value));
    }

    public void reset() {
    }

    public String getLoginId() {
        return this.loginId;
    }

    public InputStream postForStream(String path, Map params, Map extraHeaders) {
        try {
            String url = this.baseUrl + path;
            Uri.Builder uriBuilder = null;
            if(debugLogging) {
                // Debug mode parses the same URL into a builder only so that the parameters can be
                // appended for the log line.
                uriBuilder = Uri.parse(this.baseUrl + path).buildUpon();
                url = uriBuilder.build().toString();
            }

            HttpURLConnection connection = (HttpURLConnection)(new URL(url)).openConnection();
            // Connect timeout is 15 s and read timeout 40 s.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(40000);
            Iterator iterator = this.headers.iterator();

            while(iterator.hasNext()) {
                Header header = (Header)iterator.next();
                connection.addRequestProperty(header.getName(), header.getValue());
            }

            if(extraHeaders != null) {
                iterator = extraHeaders.entrySet().iterator();

                while(iterator.hasNext()) {
                    Map.Entry headerEntry = (Map.Entry)iterator.next();
                    connection.addRequestProperty((String)headerEntry.getKey(), (String)headerEntry.getValue());
                }
            }

            List formParams;
            Iterator paramIterator;
            // Cookies from the previous response go out as Cookie headers; none are sent before
            // the first response that set any.
            if(this.cookieHeaders != null && !this.cookieHeaders.isEmpty()) {
                for(paramIterator = this.cookieHeaders.iterator(); paramIterator.hasNext(); connection.addRequestProperty("Cookie", (String)paramIterator.next())) {
                    ;
                }
            }

            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            formParams = new ArrayList();
            paramIterator = params.entrySet().iterator();

            while(paramIterator.hasNext()) {
                Map.Entry param = (Map.Entry)paramIterator.next();
                String key = (String)param.getKey();
                String value = (String)param.getValue();
                formParams.add(new BasicNameValuePair(key, value));
                if(debugLogging && uriBuilder != null) {
                    uriBuilder.appendQueryParameter(key, value);
                }
            }

            // The body is written and closed before readCookies and the status check, which read
            // the response.
            OutputStream outputStream = connection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
            writer.write(this.encodeForm(formParams));
            writer.flush();
            writer.close();
            outputStream.close();
            if(debugLogging && uriBuilder != null) {
                Log.d(BaseHttpClient.class.getName(), "requesting http url: " + uriBuilder.build());
            }

            // Cookies are stored before the status is checked, so a maintenance response also
            // updates the session.
            this.cookieHeaders = this.readCookies(connection);
            String contentEncoding = connection.getHeaderField("Content-Encoding");
            // Only a gzip Content-Encoding, matched without regard to case, is unwrapped; any
            // other or absent encoding gives the raw stream.
            if(contentEncoding == null || "gzip".compareToIgnoreCase(contentEncoding) != 0) {
                // A 503 joins the error body into one string without line breaks and throws it as
                // a MaintenanceException.
                if(connection.getResponseCode() == 503) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getErrorStream()));
                    String body = "";

                    String line;
                    while((line = reader.readLine()) != null) {
                        body = body + line;
                    }

                    reader.close();
                    throw new MaintenanceException(body);
                } else {
                    // For other error statuses getInputStream throws an IOException, which the
                    // catch below passes on unchecked.
                    return connection.getInputStream();
                }
            } else {
                return new GZIPInputStream(connection.getInputStream());
            }
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    protected Reader postForReader(String path, Map params) {
        // The reader decodes with the platform default charset and sends no per-call headers.
        return new InputStreamReader(this.postForStream(path, params, (Map)null));
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so any Throwable is thrown as it is; the
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
