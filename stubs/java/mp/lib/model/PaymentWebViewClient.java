// Stand-in for the Fortumo payment SDK's widget WebViewClient.
package mp.lib.model;

import android.webkit.WebViewClient;

import mp.MpActivity;

public class PaymentWebViewClient extends WebViewClient {
    public PaymentWebViewClient(MpActivity activity) {
    }
}
