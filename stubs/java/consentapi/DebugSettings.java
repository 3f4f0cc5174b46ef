// Stand-in for the consent SDK's debug settings (consent is not available here): keeps the test
// device ids.
package consentapi;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class DebugSettings {
    private final List<String> testDeviceIds;

    private DebugSettings(List<String> testDeviceIds) {
        this.testDeviceIds = testDeviceIds;
    }

    public static class Builder {
        private final List<String> ids = new ArrayList<String>();

        public Builder(Context context) {
        }

        public Builder addTestDeviceId(String id) {
            ids.add(id);
            return this;
        }

        public DebugSettings build() {
            return new DebugSettings(new ArrayList<String>(ids));
        }
    }
}
