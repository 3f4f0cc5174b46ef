// Stand-in for Play services identity credentials' CreateCredentialRequest (a SafeParcelable value, written and read by CreateCredentialRequestCreator).
package com.google.android.gms.identitycredentials;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.ResultReceiver;

public final class CreateCredentialRequest implements Parcelable {
    public static final Parcelable.Creator<CreateCredentialRequest> CREATOR = new CreateCredentialRequestCreator();
    private final String type;
    private final Bundle credentialData;
    private final Bundle candidateQueryData;
    private final String origin;
    private final String requestJson;
    private final ResultReceiver resultReceiver;

    public CreateCredentialRequest(String type, Bundle credentialData, Bundle candidateQueryData, String origin, String requestJson, ResultReceiver resultReceiver) {
        this.type = type;
        this.credentialData = credentialData;
        this.candidateQueryData = candidateQueryData;
        this.origin = origin;
        this.requestJson = requestJson;
        this.resultReceiver = resultReceiver;
    }

    public String getType() {
        return type;
    }

    public Bundle getCredentialData() {
        return credentialData;
    }

    public Bundle getCandidateQueryData() {
        return candidateQueryData;
    }

    public String getOrigin() {
        return origin;
    }

    public String getRequestJson() {
        return requestJson;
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
        CreateCredentialRequestCreator.writeToParcel(this, dest, flags);
    }
}
