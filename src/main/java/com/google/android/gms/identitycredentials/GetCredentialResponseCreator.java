/*
 * Converts GetCredentialResponse to and from a Parcel in the SafeParcel layout as one nested
 * Credential in field 1. The reader rebuilds it through Credential.CREATOR, using
 * CredentialCreator's type-and-bundle layout. The writer forwards flags to the credential's own
 * serialization.
 */
package com.google.android.gms.identitycredentials;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import safeparcel.ParcelWriter;

public final class GetCredentialResponseCreator implements Parcelable.Creator<GetCredentialResponse> {
    @Override
    public final GetCredentialResponse createFromParcel(Parcel parcel) {
        int header;
        int end = SafeParcelReader.validateObjectHeader(parcel);
        Credential credential = null;
        // Only id 1 is kept; other ids are skipped by size, and credential stays null if id 1 is
        // missing.
        while (parcel.dataPosition() < end) {
            header = SafeParcelReader.readHeader(parcel);
            if (SafeParcelReader.getFieldId(header) != 1) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                credential = (Credential) SafeParcelReader.createParcelable(parcel, header, Credential.CREATOR);
            }
        }
        // Verifies reading stopped exactly at end before the response is built.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new GetCredentialResponse(credential);
    }

    @Override
    public final GetCredentialResponse[] newArray(int size) {
        return new GetCredentialResponse[size];
    }

    static void writeToParcel(GetCredentialResponse obj, Parcel parcel, int flags) {
        int start = ParcelWriter.beginObjectHeader(parcel);
        // The nested credential is written as a length-prefixed field 1, which createParcelable
        // reads back.
        ParcelWriter.writeParcelable(parcel, 1, obj.getCredential(), flags, false);
        ParcelWriter.finishObjectHeader(parcel, start);
    }
}
