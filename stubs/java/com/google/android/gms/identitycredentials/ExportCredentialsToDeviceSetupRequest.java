// Stand-in for Play services identity credentials' ExportCredentialsToDeviceSetupRequest (a SafeParcelable value, written and read by ExportCredentialsToDeviceSetupRequestCreator).
package com.google.android.gms.identitycredentials;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public final class ExportCredentialsToDeviceSetupRequest implements Parcelable {
    public static final Parcelable.Creator<ExportCredentialsToDeviceSetupRequest> CREATOR = new ExportCredentialsToDeviceSetupRequestCreator();
    private final Uri uri;
    private final Bundle data;

    public ExportCredentialsToDeviceSetupRequest(Uri uri, Bundle data) {
        this.uri = uri;
        this.data = data;
    }

    public Uri getUri() {
        return uri;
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
        ExportCredentialsToDeviceSetupRequestCreator.writeToParcel(this, dest, flags);
    }
}
