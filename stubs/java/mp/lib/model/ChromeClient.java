// Stand-in for the Fortumo payment SDK's widget WebChromeClient.
package mp.lib.model;

import android.webkit.WebChromeClient;

public class ChromeClient extends WebChromeClient {
}
