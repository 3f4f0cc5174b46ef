/*
 * Converts ExportCredentialsToDeviceSetupRequest to and from a Parcel in the SafeParcel layout as
 * a Uri (field 1) and a data Bundle (field 2). The Uri is a nested parcelable, read through
 * Uri.CREATOR and written with the caller's flags. The bundle is read and written directly. Both
 * methods must use the same ids.
 */
package com.google.android.gms.identitycredentials;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import safeparcel.ParcelWriter;

public final class ExportCredentialsToDeviceSetupRequestCreator implements Parcelable.Creator<ExportCredentialsToDeviceSetupRequest> {
    @Override
    public final ExportCredentialsToDeviceSetupRequest createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        Uri uri = null;
        Bundle data = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId == 1) {
                // The Uri is rebuilt through Uri.CREATOR within the bounds of this field's size.
                uri = (Uri) SafeParcelReader.createParcelable(parcel, header, Uri.CREATOR);
            } else if (fieldId != 2) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                data = SafeParcelReader.createBundle(parcel, header);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        // A missing field passes null to the constructor.
        return new ExportCredentialsToDeviceSetupRequest(uri, data);
    }

    @Override
    public final ExportCredentialsToDeviceSetupRequest[] newArray(int size) {
        return new ExportCredentialsToDeviceSetupRequest[size];
    }

    static void writeToParcel(ExportCredentialsToDeviceSetupRequest obj, Parcel parcel, int flags) {
        int start = ParcelWriter.beginObjectHeader(parcel);
        // flags is forwarded to the Uri's own serialization; the bundle field takes no flags.
        ParcelWriter.writeParcelable(parcel, 1, obj.getUri(), flags, false);
        ParcelWriter.writeBundle(parcel, 2, obj.getData(), false);
        ParcelWriter.finishObjectHeader(parcel, start);
    }
}
