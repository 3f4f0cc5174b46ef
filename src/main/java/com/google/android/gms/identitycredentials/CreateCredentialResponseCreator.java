/*
 * Converts CreateCredentialResponse to and from a Parcel in the SafeParcel layout as two id-tagged
 * fields: a type string (id 1) and a data Bundle (id 2). The reader fills locals by id and skips
 * unknown ids. The writer emits the same two ids from getType and getData.
 */
package com.google.android.gms.identitycredentials;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import safeparcel.ParcelWriter;

public final class CreateCredentialResponseCreator implements android.os.Parcelable.Creator<CreateCredentialResponse> {
    @Override // android.os.Parcelable.Creator
    public final CreateCredentialResponse createFromParcel(android.os.Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // str and bundle start as null, so a missing field reaches the constructor as null.
        String str = null;
        android.os.Bundle bundle = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId == 1) {
                str = SafeParcelReader.createString(parcel, header);
            } else if (fieldId != 2) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                bundle = SafeParcelReader.createBundle(parcel, header);
            }
        }
        // Checks that parsing stopped exactly at the object's end before the response is built.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new CreateCredentialResponse(str, bundle);
    }

    @Override // android.os.Parcelable.Creator
    public final CreateCredentialResponse[] newArray(int size) {
        return new CreateCredentialResponse[size];
    }

    static void writeToParcel(CreateCredentialResponse obj, android.os.Parcel parcel, int flags) {
        int start = ParcelWriter.beginObjectHeader(parcel);
        // Ids 1 and 2 here must stay aligned with the branches in createFromParcel.
        ParcelWriter.writeString(parcel, 1, obj.getType(), false);
        ParcelWriter.writeBundle(parcel, 2, obj.getData(), false);
        ParcelWriter.finishObjectHeader(parcel, start);
    }
}
