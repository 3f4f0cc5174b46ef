// Stand-in for Play services identity credentials' SignalCredentialStateResponse (a SafeParcelable value, written and read by SignalCredentialStateResponseCreator).
package com.google.android.gms.identitycredentials;

import android.os.Parcel;
import android.os.Parcelable;

public final class SignalCredentialStateResponse implements Parcelable {
    public static final Parcelable.Creator<SignalCredentialStateResponse> CREATOR = new SignalCredentialStateResponseCreator();

    public SignalCredentialStateResponse() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        SignalCredentialStateResponseCreator.writeToParcel(this, dest, flags);
    }
}
