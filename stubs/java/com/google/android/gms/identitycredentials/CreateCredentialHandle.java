// Stand-in for Play services identity credentials' CreateCredentialHandle (a SafeParcelable value, written and read by CreateCredentialHandleCreator).
package com.google.android.gms.identitycredentials;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

public final class CreateCredentialHandle implements Parcelable {
    public static final Parcelable.Creator<CreateCredentialHandle> CREATOR = new CreateCredentialHandleCreator();
    private final PendingIntent pendingIntent;
    private final CreateCredentialResponse createCredentialResponse;

    public CreateCredentialHandle(PendingIntent pendingIntent, CreateCredentialResponse createCredentialResponse) {
        this.pendingIntent = pendingIntent;
        this.createCredentialResponse = createCredentialResponse;
    }

    public PendingIntent getPendingIntent() {
        return pendingIntent;
    }

    public CreateCredentialResponse getCreateCredentialResponse() {
        return createCredentialResponse;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        CreateCredentialHandleCreator.writeToParcel(this, dest, flags);
    }
}
