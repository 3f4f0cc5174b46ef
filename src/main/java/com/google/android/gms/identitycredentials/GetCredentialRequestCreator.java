/*
 * Converts GetCredentialRequest to and from a Parcel in the SafeParcel layout using four id-tagged
 * fields: a typed list of CredentialOption (1), a data Bundle (2), an origin string (3) and a
 * ResultReceiver (4). Reading dispatches on the id. Each list element is parsed through
 * CredentialOption.CREATOR, which uses CredentialOptionCreator's layout. Writing emits the same
 * ids in order.
 */
package com.google.android.gms.identitycredentials;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.ResultReceiver;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.ArrayList;

import safeparcel.ParcelWriter;

public final class GetCredentialRequestCreator implements Parcelable.Creator<GetCredentialRequest> {
    @Override // android.os.Parcelable.Creator
    public final GetCredentialRequest createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // credentialOptions stays null, not empty, when field 1 is absent.
        ArrayList credentialOptions = null;
        Bundle data = null;
        String origin = null;
        ResultReceiver resultReceiver = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId == 1) {
                // createTypedList reads an element count and then builds each element through
                // CredentialOption.CREATOR, so each option carries its own nested object header.
                credentialOptions = SafeParcelReader.createTypedList(parcel, header, CredentialOption.CREATOR);
            } else if (fieldId == 2) {
                data = SafeParcelReader.createBundle(parcel, header);
            } else if (fieldId == 3) {
                origin = SafeParcelReader.createString(parcel, header);
            } else if (fieldId != 4) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                // The ResultReceiver is rebuilt through its CREATOR; on the write side it is the
                // only field that receives flags.
                resultReceiver = (ResultReceiver) SafeParcelReader.createParcelable(parcel, header, ResultReceiver.CREATOR);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new GetCredentialRequest(credentialOptions, data, origin, resultReceiver);
    }

    @Override // android.os.Parcelable.Creator
    public final GetCredentialRequest[] newArray(int size) {
        return new GetCredentialRequest[size];
    }

    static void writeToParcel(GetCredentialRequest obj, Parcel parcel, int flags) {
        int start = ParcelWriter.beginObjectHeader(parcel);
        // writeTypedList writes each option through the option's own writeToParcel, matching the
        // reader's createTypedList for id 1.
        ParcelWriter.writeTypedList(parcel, 1, obj.getCredentialOptions(), false);
        ParcelWriter.writeBundle(parcel, 2, obj.getData(), false);
        ParcelWriter.writeString(parcel, 3, obj.getOrigin(), false);
        ParcelWriter.writeParcelable(parcel, 4, obj.getResultReceiver(), flags, false);
        ParcelWriter.finishObjectHeader(parcel, start);
    }
}
