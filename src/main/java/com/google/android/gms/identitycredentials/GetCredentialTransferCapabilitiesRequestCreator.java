/*
 * Converts GetCredentialTransferCapabilitiesRequest to and from a Parcel in the SafeParcel layout
 * as a single Bundle in field 1. createFromParcel keeps id 1 and skips all other ids, and
 * writeToParcel writes just that field within an object header.
 */
package com.google.android.gms.identitycredentials;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import safeparcel.ParcelWriter;

public final class GetCredentialTransferCapabilitiesRequestCreator implements Parcelable.Creator<GetCredentialTransferCapabilitiesRequest> {
    @Override
    public final GetCredentialTransferCapabilitiesRequest createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        Bundle data = null;
        // Loops until the position reaches end; every field other than id 1 is skipped using its
        // declared size.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            if (SafeParcelReader.getFieldId(header) != 1) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                data = SafeParcelReader.createBundle(parcel, header);
            }
        }
        // A payload whose field sizes overshoot or undershoot end is rejected here.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new GetCredentialTransferCapabilitiesRequest(data);
    }

    @Override
    public final GetCredentialTransferCapabilitiesRequest[] newArray(int size) {
        return new GetCredentialTransferCapabilitiesRequest[size];
    }

    static void writeToParcel(GetCredentialTransferCapabilitiesRequest obj, Parcel parcel, int flags) {
        int start = ParcelWriter.beginObjectHeader(parcel);
        // The bundle's id must stay 1 to match the check in createFromParcel.
        ParcelWriter.writeBundle(parcel, 1, obj.getData(), false);
        ParcelWriter.finishObjectHeader(parcel, start);
    }
}
