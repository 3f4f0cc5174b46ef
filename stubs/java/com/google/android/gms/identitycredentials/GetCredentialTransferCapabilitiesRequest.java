// Stand-in for Play services identity credentials' GetCredentialTransferCapabilitiesRequest (a SafeParcelable value, written and read by GetCredentialTransferCapabilitiesRequestCreator).
package com.google.android.gms.identitycredentials;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public final class GetCredentialTransferCapabilitiesRequest implements Parcelable {
    public static final Parcelable.Creator<GetCredentialTransferCapabilitiesRequest> CREATOR = new GetCredentialTransferCapabilitiesRequestCreator();
    private final Bundle data;

    public GetCredentialTransferCapabilitiesRequest(Bundle data) {
        this.data = data;
    }

    public Bundle getData() {
        return data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        GetCredentialTransferCapabilitiesRequestCreator.writeToParcel(this, dest, flags);
    }
}
