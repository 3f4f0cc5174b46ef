// Stand-in for Play services identity credentials' ClearCreationOptionsRequest: holds its nested SafeParcelable ClearTypedCreationOption.
package com.google.android.gms.identitycredentials;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.List;

public class ClearCreationOptionsRequest {
    public static final class ClearTypedCreationOption implements Parcelable {
        public static final Parcelable.Creator<ClearTypedCreationOption> CREATOR = new ClearTypedCreationOptionCreator();
        private final boolean clearAll;
        private final String type;
        private final List<String> ids;

        public ClearTypedCreationOption(boolean clearAll, String type, List<String> ids) {
            this.clearAll = clearAll;
            this.type = type;
            this.ids = ids;
        }

        public boolean isClearAll() {
            return clearAll;
        }

        public String getType() {
            return type;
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
            ClearTypedCreationOptionCreator.writeToParcel(this, dest, flags);
        }
    }
}
