// Stand-in for Play services identity credentials' CredentialTransferCapabilities (a SafeParcelable value, written and read by CredentialTransferCapabilitiesCreator).
package com.google.android.gms.identitycredentials;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public final class CredentialTransferCapabilities implements Parcelable {
    public static final Parcelable.Creator<CredentialTransferCapabilities> CREATOR = new CredentialTransferCapabilitiesCreator();
    private final Bundle data;

    public CredentialTransferCapabilities(Bundle data) {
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
        CredentialTransferCapabilitiesCreator.writeToParcel(this, dest, flags);
    }
}
