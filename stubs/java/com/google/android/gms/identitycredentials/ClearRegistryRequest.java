// Stand-in for Play services identity credentials' ClearRegistryRequest: holds its nested SafeParcelable ClearTypedRegistryOption.
package com.google.android.gms.identitycredentials;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.List;

public class ClearRegistryRequest {
    public static final class ClearTypedRegistryOption implements Parcelable {
        public static final Parcelable.Creator<ClearTypedRegistryOption> CREATOR = new ClearTypedRegistryOptionCreator();
        private final boolean clearAll;
        private final String type;
        private final boolean clearAllOfType;
        private final List<String> ids;

        public ClearTypedRegistryOption(boolean clearAll, String type, boolean clearAllOfType, List<String> ids) {
            this.clearAll = clearAll;
            this.type = type;
            this.clearAllOfType = clearAllOfType;
            this.ids = ids;
        }

        public boolean isClearAll() {
            return clearAll;
        }

        public String getType() {
            return type;
        }

        public boolean isClearAllOfType() {
            return clearAllOfType;
        }

        public List<String> getIds() {
            return ids;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            ClearTypedRegistryOptionCreator.writeToParcel(this, dest, flags);
        }
    }
}
