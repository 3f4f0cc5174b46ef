// Stand-in for androidx.core's ActivityOptionsCompat: options for starting an activity; this base
// form carries none.
package androidx.core.app;

import android.os.Bundle;

public class ActivityOptionsCompat {
    public Bundle toBundle() {
        return null;
    }
}
