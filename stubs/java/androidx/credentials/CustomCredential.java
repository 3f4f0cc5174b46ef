// Stand-in for androidx.credentials' CustomCredential: a credential of a provider-defined type.
package androidx.credentials;

import android.os.Bundle;

public class CustomCredential extends Credential {
    /**
     * No check is made on type here, while the library rejects an empty type.
     */
    public CustomCredential(String type, Bundle data) {
        super(type, data);
    }
}
