/*
 * HTTP client that requests JSON and returns the response body as a Reader. The constructor sets
 * fixed headers built from the device locale, the three client strings and the Android release.
 * fetchReader makes one post and, only on UnknownHostException or ConnectException, up to four
 * more, pausing 1, 2, 3 and then 4 seconds before each. Any other failure, or five unreachable
 * attempts in a row, comes out as a NetworkException of type NETWORK.
 */
package app.alliance2;

import com.dorrefen.engine.net.NetworkException;

import java.io.Reader;
import java.net.ConnectException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import network.BaseHttpClient;

public class JsonRequest extends BaseHttpClient {

    public JsonRequest(URL url, String... strings) {
        super(url);
        addHeader("Accept", "application/json");
        addHeader("Accept-Encoding", "gzip, deflate");
        String myLanguage = Locale.getDefault().getLanguage().toLowerCase(Locale.ENGLISH);
        addHeader("Accept-Language", myLanguage);
        // strings must hold at least three entries, or the indexing throws
        // ArrayIndexOutOfBoundsException. Example: "app", "-x", "7" on release 13 give "app-x/7
        // (Android 13)".
        addHeader("User-Agent", String.format("%s%s/%s (Android %s)", strings[0], strings[1], strings[2], android.os.Build.VERSION.RELEASE));
    }

    /**
     * Posts the request and retries it up to four times with growing pauses when the
     * server could not be reached.
     *
     * @return reader to the JSON Object from supplied URL
     */
    public Reader fetchReader(String url, Map params) throws NetworkException {
        Reader result = null;

        // A null params map is replaced by an empty one, so postForReader always receives a map.
        if (params == null)
            params = new HashMap();

        Exception exception = null;
        boolean firstTryFailed = false;
        try {
            result = postForReader(url, params);
        } catch (Exception e) {
            exception = e;
            if ((exception instanceof UnknownHostException) || (exception instanceof ConnectException)) {
                firstTryFailed = true;
            } else {
                throw new NetworkException(exception, NetworkException.Type.NETWORK);
            }
        }

        if (firstTryFailed) {
            int statusCode = 0;
            int caughtE = 0;

            for (int i = 1; i <= 4; i++) {
                try {
                    Thread.sleep(1000 * i);
                } catch (InterruptedException igored) {
                }

                try {
                    result = postForReader(url, params);
                    // The reset matters because earlier unreachable retries set this to 5; without
                    // it, a later success would still be turned into an exception below.
                    statusCode = 0;
                    break;
                } catch (Exception e) {
                    exception = e;
                    if (exception instanceof UnknownHostException || exception instanceof ConnectException) {
                        statusCode = 5;
                        continue;
                    } else {
                        caughtE = 1;
                        break;
                    }
                }
            }

            // statusCode 5 here means all four retries hit an unreachable host, after 10 seconds
            // of pauses in total; caughtE 1 means a retry failed in some other way.
            if (statusCode == 5 || caughtE == 1) {
                throw new NetworkException(exception, NetworkException.Type.NETWORK);
            }
        }

        return result;
    }

}
