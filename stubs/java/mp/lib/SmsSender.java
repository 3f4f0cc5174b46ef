// Stand-in for the Fortumo payment SDK's SMS sender (SMS payments are not available here): nothing is sent.
package mp.lib;

import android.app.PendingIntent;

public final class SmsSender {
    private SmsSender() {
    }

    public static void send(String to, String text, PendingIntent sentIntent, PendingIntent deliveryIntent) {
    }
}
