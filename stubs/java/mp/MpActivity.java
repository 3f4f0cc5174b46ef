// Stand-in for the Fortumo payment SDK's payment activity (payments are not available here): a finished payment flow closes it.
package mp;

import android.app.Activity;

import mp.lib.model.Session;

public class MpActivity extends Activity {
    public void finishPayment() {
        finish();
    }

    public void deliverResult(Session session) {
        finishPayment();
    }
}
