/*
 * Converts CreateCredentialHandle to and from a Parcel in the SafeParcel layout, holding a
 * PendingIntent as field 1 and a nested CreateCredentialResponse as field 2. Each field is itself
 * a parcelable. Reading hands the field to that type's CREATOR, and writing forwards the caller's
 * flags so each nested object serializes itself.
 */
package com.google.android.gms.identitycredentials;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import safeparcel.ParcelWriter;

public final class CreateCredentialHandleCreator implements android.os.Parcelable.Creator<CreateCredentialHandle> {
    @Override // android.os.Parcelable.Creator
    public final CreateCredentialHandle createFromParcel(android.os.Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        android.app.PendingIntent pendingIntent = null;
        CreateCredentialResponse createCredentialResponse = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId == 1) {
                // createParcelable reads the nested PendingIntent through PendingIntent.CREATOR,
                // bounded by the size in this field's header.
                pendingIntent = (android.app.PendingIntent) SafeParcelReader.createParcelable(parcel, header, android.app.PendingIntent.CREATOR);
            } else if (fieldId != 2) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                // The nested response is rebuilt through CreateCredentialResponse.CREATOR, which
                // reads the type-and-bundle layout that CreateCredentialResponse's writer
                // produces.
                createCredentialResponse = (CreateCredentialResponse) SafeParcelReader.createParcelable(parcel, header, CreateCredentialResponse.CREATOR);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        // Either argument is null when its field was absent from the parcel.
        return new CreateCredentialHandle(pendingIntent, createCredentialResponse);
    }

    @Override // android.os.Parcelable.Creator
    public final CreateCredentialHandle[] newArray(int size) {
        return new CreateCredentialHandle[size];
    }

    static void writeToParcel(CreateCredentialHandle obj, android.os.Parcel parcel, int flags) {
        int start = ParcelWriter.beginObjectHeader(parcel);
        // flags is passed through unchanged to the nested objects, unlike string or bundle fields,
        // which take no flags.
        ParcelWriter.writeParcelable(parcel, 1, obj.getPendingIntent(), flags, false);
        ParcelWriter.writeParcelable(parcel, 2, obj.getCreateCredentialResponse(), flags, false);
        ParcelWriter.finishObjectHeader(parcel, start);
    }
}
