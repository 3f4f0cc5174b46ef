// Stand-in for Play services identity credentials' ImportCredentialsForDeviceSetupRequest (a SafeParcelable value, written and read by ImportCredentialsForDeviceSetupRequestCreator).
package com.google.android.gms.identitycredentials;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public final class ImportCredentialsForDeviceSetupRequest implements Parcelable {
    public static final Parcelable.Creator<ImportCredentialsForDeviceSetupRequest> CREATOR = new ImportCredentialsForDeviceSetupRequestCreator();
    private final String type;
    private final Uri uri;
    private final Bundle data;

    public ImportCredentialsForDeviceSetupRequest(String type, Uri uri, Bundle data) {
        this.type = type;
        this.uri = uri;
        this.data = data;
    }

    public String getType() {
        return type;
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
        ImportCredentialsForDeviceSetupRequestCreator.writeToParcel(this, dest, flags);
    }
}
