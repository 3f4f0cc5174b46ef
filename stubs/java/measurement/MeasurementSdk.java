// Stand-in for the analytics measurement SDK (analytics is not available here): events and user
// properties are dropped.
package measurement;

import android.os.Bundle;

public class MeasurementSdk {

    public void logEvent(String name, String origin, Bundle params) {
    }

    public void setUserProperty(String name, String value, Object origin) {
    }
}
