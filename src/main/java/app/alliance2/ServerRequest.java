/*
 * HTTP client for the game server that requests binary property lists and returns the raw response
 * stream, which the caller must close. The constructor sets locale, user-agent, capability and
 * platform headers from the three client strings and app resources. fetch and fetchWith record the
 * URL with AppLogger and then call fetchWithRetry, which retries only quick connection failures.
 * fetchEmpty posts directly, with no logging, no retry and no wrapping of exceptions in
 * NetworkException.
 */
package app.alliance2;

import android.content.Context;

import com.dorrefen.bk.R;
import com.dorrefen.engine.net.NetworkException;

import java.io.InputStream;
import java.net.ConnectException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import network.BaseHttpClient;
import app.util.AppLogger;
import app.util.Strings;

public class ServerRequest extends BaseHttpClient {

    public ServerRequest(Context context, URL url, String... strings) {
        super(url);
        String clientVersion = strings[0];
        String clientCodename = strings[1];
        String clientRevision = strings[2];
        addHeader("Accept", "application/x-bplist");
        addHeader("Accept-Encoding", "gzip");
        String myLanguage = Locale.getDefault().getLanguage().toLowerCase(Locale.ENGLISH);
        addHeader("Accept-Language", myLanguage);
        addHeader("User-Agent", String.format("%s%s/%s (Android %s)", clientVersion, clientCodename, clientRevision, android.os.Build.VERSION.RELEASE));
        addHeader("XYClient-Capabilities", buildCapabilities(context));

        addHeader("XYClient-Platform", String.format("android-%s", context.getResources().getString(R.string.store_shortcut)));
    }

    private String buildCapabilities(Context context) {
        String[] capabilities = context.getResources().getStringArray(R.array.header_capabilities);
        // The capability header value is the string-array resource combined into one string by
        // Strings.joinCommas.
        return Strings.joinCommas(capabilities);
    }

    /**
     * Posts the request and, when the server could not be reached quickly, retries it up to
     * four times with growing pauses.
     * <p/>
     * WARNING: caller of this method has to close the stream
     *
     * @param url     URL to load.
     * @param params  Parameters to be send with the request.
     * @param headers Extra headers for the request, may be {@code null}.
     * @return The response stream.
     */
    private InputStream fetchWithRetry(String url, Map params, Map headers) throws NetworkException {
        InputStream is = null;
        boolean firstTryFailed = false;

        long start_time = System.currentTimeMillis();
        long current_time;
        try {
            is = postForStream(url, params, headers);
        } catch (Exception igored) {
            current_time = System.currentTimeMillis();
            // Only an UnknownHostException or ConnectException that arrives within 15 seconds
            // leads to retries. For example, a refused connection after 2 s is retried, while the
            // same error after 20 s, or any other exception, becomes a NetworkException at once.
            if ((int) (current_time - start_time) < 15000 && ((igored instanceof UnknownHostException) || (igored instanceof ConnectException))) {
                firstTryFailed = true;
            } else {
                throw new NetworkException(igored, NetworkException.Type.NETWORK);
            }
        }

        if (firstTryFailed) {
            int statusCode = 0;
            int caughtE = 0;

            Exception lastException = null;
            for (int i = 1; i <= 4; i++) {
                try {
                    Thread.sleep(1000 * i);
                } catch (InterruptedException igored) {
                }

                // The clock restarts for each attempt, so the 15-second limit applies to each post
                // on its own and does not count the pauses.
                start_time = System.currentTimeMillis();
                try {
                    is = postForStream(url, params, headers);
                    statusCode = 0;
                    break;
                } catch (Exception e) {
                    lastException = e;
                    current_time = System.currentTimeMillis();
                    // A slow failure or a different exception stops the retries at once. A quick
                    // unreachable error instead sets statusCode to 5 and moves on to the next,
                    // longer pause.
                    if ((int) (current_time - start_time) > 15000 || (!(lastException instanceof UnknownHostException) && !(lastException instanceof ConnectException))) {
                        caughtE = 1;
                        break;
                    }
                    statusCode = 5;
                }
            }

            // After four quick failures, pauses of 1+2+3+4 = 10 seconds have passed, and the last
            // exception is wrapped and thrown. A success resets statusCode to 0 and returns the
            // stream.
            if (statusCode == 5 || caughtE == 1) {
                throw new NetworkException(lastException, NetworkException.Type.NETWORK);
            }
        }

        return is;
    }

    public InputStream fetch(String url, Map params) throws NetworkException {
        return fetchWith(url, params, null);
    }

    public InputStream fetchWith(String url, Map params, Map headers) throws NetworkException {
        InputStream is;

        AppLogger.setServerLastRequest(url);
        is = fetchWithRetry(url, params, headers);
        return is;
    }

    public InputStream fetchEmpty() {
        Map params2 = new HashMap(0);
        // Posts to an empty URL string with an empty map and no headers; any exception from
        // postForStream is not caught here.
        return postForStream("", params2, null);
    }

}
