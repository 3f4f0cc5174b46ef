/*
 * Converts ImportCredentialsForDeviceSetupRequest to and from a Parcel in the SafeParcel layout as
 * a type string (1), a Uri (2) and a data Bundle (3). The reader matches values by id and skips
 * unknown ids. The writer emits the three ids in ascending order, forwarding flags only to the
 * nested Uri.
 */
package com.google.android.gms.identitycredentials;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import safeparcel.ParcelWriter;

public final class ImportCredentialsForDeviceSetupRequestCreator implements Parcelable.Creator<ImportCredentialsForDeviceSetupRequest> {
    @Override
    public final ImportCredentialsForDeviceSetupRequest createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String type = null;
        Uri uri = null;
        Bundle data = null;
        // Fields may arrive in any order; any that are missing stay null when passed to the
        // constructor.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId == 1) {
                type = SafeParcelReader.createString(parcel, header);
            } else if (fieldId == 2) {
                // The Uri is a nested parcelable, rebuilt through Uri.CREATOR within this field's
                // size.
                uri = (Uri) SafeParcelReader.createParcelable(parcel, header, Uri.CREATOR);
            } else if (fieldId != 3) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                data = SafeParcelReader.createBundle(parcel, header);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        // Constructor arguments follow id order: type, uri, data.
        return new ImportCredentialsForDeviceSetupRequest(type, uri, data);
    }

    @Override
    public final ImportCredentialsForDeviceSetupRequest[] newArray(int size) {
        return new ImportCredentialsForDeviceSetupRequest[size];
    }

    static void writeToParcel(ImportCredentialsForDeviceSetupRequest request, Parcel parcel, int flags) {
        int start = ParcelWriter.beginObjectHeader(parcel);
        ParcelWriter.writeString(parcel, 1, request.getType(), false);
        // flags goes to the Uri's own writeToParcel; the string and bundle fields take none.
        ParcelWriter.writeParcelable(parcel, 2, request.getUri(), flags, false);
        ParcelWriter.writeBundle(parcel, 3, request.getData(), false);
        ParcelWriter.finishObjectHeader(parcel, start);
    }
}
