/*
 * Converts ExportCredentialsToDeviceSetupResponse to and from a Parcel in the SafeParcel layout as
 * a single Bundle in field 1. createFromParcel skips all other ids, and writeToParcel emits only
 * id 1 inside an object header.
 */
package com.google.android.gms.identitycredentials;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import safeparcel.ParcelWriter;

public final class ExportCredentialsToDeviceSetupResponseCreator implements Parcelable.Creator<ExportCredentialsToDeviceSetupResponse> {
    @Override
    public final ExportCredentialsToDeviceSetupResponse createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        Bundle data = null;
        // Each pass consumes one field; any id other than 1 is skipped by its size, and data stays
        // null if id 1 never appears.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            if (SafeParcelReader.getFieldId(header) != 1) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                data = SafeParcelReader.createBundle(parcel, header);
            }
        }
        // Confirms the position ended exactly at end before returning.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new ExportCredentialsToDeviceSetupResponse(data);
    }

    @Override
    public final ExportCredentialsToDeviceSetupResponse[] newArray(int size) {
        return new ExportCredentialsToDeviceSetupResponse[size];
    }

    static void writeToParcel(ExportCredentialsToDeviceSetupResponse obj, Parcel parcel, int flags) {
        int start = ParcelWriter.beginObjectHeader(parcel);
        // finishObjectHeader on the next line fills in the byte length that createFromParcel later
        // uses as end.
        ParcelWriter.writeBundle(parcel, 1, obj.getData(), false);
        ParcelWriter.finishObjectHeader(parcel, start);
    }
}
