// Stand-in for the Fortumo payment SDK's widget cancel listener: a cancelled widget ends the payment unpaid.
package mp.lib.model;

import android.content.DialogInterface;

import mp.MpActivity;

public class CancelListener implements DialogInterface.OnCancelListener {
    private final MpActivity activity;

    public CancelListener(Widget.WidgetState state, MpActivity activity, Session session) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.finishPayment();
    }
}
