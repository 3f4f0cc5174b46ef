// Stand-in for the Fortumo payment SDK's network info: the SIM's operator codes ("0" when unknown); the phone number is not read.
package mp.lib;

import android.content.Context;
import android.telephony.TelephonyManager;

public final class NetworkInfo {
    private NetworkInfo() {
    }

    public static final class SimInfo {
        private final String mcc;
        private final String mnc;

        SimInfo(String mcc, String mnc) {
            this.mcc = mcc;
            this.mnc = mnc;
        }

        public String getMcc() {
            return mcc;
        }

        public String getMnc() {
            return mnc;
        }
    }

    public static SimInfo getSimInfo(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm == null ? null : tm.getSimOperator();
        if (operator == null || operator.length() < 5) {
            return new SimInfo("0", "0");
        }
        return new SimInfo(operator.substring(0, 3), operator.substring(3));
    }

    public static String getMsisdn(Context context) {
        return null;
    }
}
