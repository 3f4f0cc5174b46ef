/*
 * Converts CredentialTransferCapabilities to and from a Parcel in the SafeParcel layout as a
 * single Bundle in field 1. The reader keeps the bundle from id 1 and skips every other id. The
 * writer emits only that field inside an object header.
 */
package com.google.android.gms.identitycredentials;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import safeparcel.ParcelWriter;

public final class CredentialTransferCapabilitiesCreator implements Parcelable.Creator<CredentialTransferCapabilities> {
    @Override
    public final CredentialTransferCapabilities createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        Bundle data = null;
        // When field 1 is absent, data stays null; if it appears twice, the later bundle replaces
        // the earlier one.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            if (SafeParcelReader.getFieldId(header) != 1) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                data = SafeParcelReader.createBundle(parcel, header);
            }
        }
        // Rejects the payload if reading did not stop exactly at end.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new CredentialTransferCapabilities(data);
    }

    @Override
    public final CredentialTransferCapabilities[] newArray(int size) {
        return new CredentialTransferCapabilities[size];
    }

    static void writeToParcel(CredentialTransferCapabilities obj, Parcel parcel, int flags) {
        int start = ParcelWriter.beginObjectHeader(parcel);
        // The id 1 here is the one the reader checks for.
        ParcelWriter.writeBundle(parcel, 1, obj.getData(), false);
        ParcelWriter.finishObjectHeader(parcel, start);
    }
}
