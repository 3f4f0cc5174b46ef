// Stand-in for Play services identity credentials' GetCredentialRequest (a SafeParcelable value, written and read by GetCredentialRequestCreator).
package com.google.android.gms.identitycredentials;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.ResultReceiver;
import java.util.List;

public final class GetCredentialRequest implements Parcelable {
    public static final Parcelable.Creator<GetCredentialRequest> CREATOR = new GetCredentialRequestCreator();
    private final List<CredentialOption> credentialOptions;
    private final Bundle data;
    private final String origin;
    private final ResultReceiver resultReceiver;

    public GetCredentialRequest(List<CredentialOption> credentialOptions, Bundle data, String origin, ResultReceiver resultReceiver) {
        this.credentialOptions = credentialOptions;
        this.data = data;
        this.origin = origin;
        this.resultReceiver = resultReceiver;
    }

    public List<CredentialOption> getCredentialOptions() {
        return credentialOptions;
    }

    public Bundle getData() {
        return data;
    }

    public String getOrigin() {
        return origin;
    }

    public ResultReceiver getResultReceiver() {
        return resultReceiver;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        GetCredentialRequestCreator.writeToParcel(this, dest, flags);
    }
}
