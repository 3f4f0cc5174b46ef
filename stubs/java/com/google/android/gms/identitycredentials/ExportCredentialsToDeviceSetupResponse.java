// Stand-in for Play services identity credentials' ExportCredentialsToDeviceSetupResponse (a SafeParcelable value, written and read by ExportCredentialsToDeviceSetupResponseCreator).
package com.google.android.gms.identitycredentials;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public final class ExportCredentialsToDeviceSetupResponse implements Parcelable {
    public static final Parcelable.Creator<ExportCredentialsToDeviceSetupResponse> CREATOR = new ExportCredentialsToDeviceSetupResponseCreator();
    private final Bundle data;

    public ExportCredentialsToDeviceSetupResponse(Bundle data) {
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
        ExportCredentialsToDeviceSetupResponseCreator.writeToParcel(this, dest, flags);
    }
}
