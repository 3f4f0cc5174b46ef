// Stand-in for Play services identity credentials' CreateCredentialResponse (a SafeParcelable value, written and read by CreateCredentialResponseCreator).
package com.google.android.gms.identitycredentials;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public final class CreateCredentialResponse implements Parcelable {
    public static final Parcelable.Creator<CreateCredentialResponse> CREATOR = new CreateCredentialResponseCreator();
    private final String type;
    private final Bundle data;

    public CreateCredentialResponse(String type, Bundle data) {
        this.type = type;
        this.data = data;
    }

    public String getType() {
        return type;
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
        CreateCredentialResponseCreator.writeToParcel(this, dest, flags);
    }
}
