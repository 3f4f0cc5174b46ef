/*
 * Converts SignalCredentialStateResponse to and from a Parcel in the SafeParcel layout as an
 * object with no fields. The writer emits only an empty object header. The reader skips every
 * field it finds, so any incoming fields are discarded.
 */
package com.google.android.gms.identitycredentials;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import safeparcel.ParcelWriter;

public final class SignalCredentialStateResponseCreator implements Parcelable.Creator<SignalCredentialStateResponse> {
    @Override
    public final SignalCredentialStateResponse createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Every field found is skipped by its declared size, whatever its id, so nothing from the
        // parcel reaches the new object.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            SafeParcelReader.getFieldId(header);
            SafeParcelReader.skipUnknownField(parcel, header);
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new SignalCredentialStateResponse();
    }

    @Override
    public final SignalCredentialStateResponse[] newArray(int size) {
        return new SignalCredentialStateResponse[size];
    }

    static void writeToParcel(SignalCredentialStateResponse credentialStateResponse, Parcel dest, int flags) {
        // An empty header still records a length (zero payload bytes), which gives
        // createFromParcel an end equal to the start of the payload.
        ParcelWriter.finishObjectHeader(dest, ParcelWriter.beginObjectHeader(dest));
    }
}
