/*
 * Converts Credential to and from a Parcel in the SafeParcel layout as a type string (field 1) and
 * a data Bundle (field 2). createFromParcel reads fields by id until the object's end, and
 * writeToParcel writes the same ids inside one object header.
 */
package com.google.android.gms.identitycredentials;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import safeparcel.ParcelWriter;

public final class CredentialCreator implements Parcelable.Creator<Credential> {
    @Override
    public final Credential createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String type = null;
        Bundle data = null;
        // Fields may arrive in any order; an id other than 1 or 2 is skipped by its declared size,
        // and a repeated id keeps the last value.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId == 1) {
                type = SafeParcelReader.createString(parcel, header);
            } else if (fieldId != 2) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                data = SafeParcelReader.createBundle(parcel, header);
            }
        }
        // Ensures the final position equals end before the Credential is returned.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new Credential(type, data);
    }

    @Override
    public final Credential[] newArray(int size) {
        return new Credential[size];
    }

    /**
     * The length slot opened by beginObjectHeader is filled in by finishObjectHeader once both
     * fields are written.
     */
    static void writeToParcel(Credential obj, Parcel parcel, int flags) {
        int start = ParcelWriter.beginObjectHeader(parcel);
        ParcelWriter.writeString(parcel, 1, obj.getType(), false);
        ParcelWriter.writeBundle(parcel, 2, obj.getData(), false);
        ParcelWriter.finishObjectHeader(parcel, start);
    }
}
