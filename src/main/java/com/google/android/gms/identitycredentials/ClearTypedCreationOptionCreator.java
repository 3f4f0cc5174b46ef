/*
 * Converts ClearCreationOptionsRequest.ClearTypedCreationOption to and from a Parcel in the
 * SafeParcel layout, where every field carries a numeric id and a size. writeToParcel emits field
 * 1 (isClearAll), field 2 (the type string) and field 3 (the id list) inside one object header.
 * createFromParcel reads them back by id, so both methods must keep the same id-to-field mapping.
 */
package com.google.android.gms.identitycredentials;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.ArrayList;

import safeparcel.ParcelWriter;

public final class ClearTypedCreationOptionCreator implements Parcelable.Creator<ClearCreationOptionsRequest.ClearTypedCreationOption> {
    @Override
    public final ClearCreationOptionsRequest.ClearTypedCreationOption createFromParcel(Parcel parcel) {
        // end is the absolute parcel position where this object's payload stops, taken from the
        // object header; the loop reads fields until the position reaches it.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String type = null;
        boolean clearAll = false;
        ArrayList ids = null;
        // The loop dispatches on the id, not on position, so fields may come in any order; a field
        // that never appears leaves its local at the initial value, e.g. clearAll false and ids
        // null.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId == 1) {
                clearAll = SafeParcelReader.readBoolean(parcel, header);
            } else if (fieldId == 2) {
                type = SafeParcelReader.createString(parcel, header);
            } else if (fieldId != 3) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                ids = SafeParcelReader.createStringList(parcel, header);
            }
        }
        // Confirms the read position landed exactly on end, so a payload whose field sizes don't
        // add up is rejected instead of silently misread.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new ClearCreationOptionsRequest.ClearTypedCreationOption(clearAll, type, ids);
    }

    @Override
    public final ClearCreationOptionsRequest.ClearTypedCreationOption[] newArray(int size) {
        return new ClearCreationOptionsRequest.ClearTypedCreationOption[size];
    }

    /**
     * start marks where the object header's length slot sits; finishObjectHeader later fills in
     * the byte count written since then.
     */
    static void writeToParcel(ClearCreationOptionsRequest.ClearTypedCreationOption obj, Parcel parcel, int flags) {
        int start = ParcelWriter.beginObjectHeader(parcel);
        ParcelWriter.writeBoolean(parcel, 1, obj.isClearAll());
        ParcelWriter.writeString(parcel, 2, obj.getType(), false);
        ParcelWriter.writeStringList(parcel, 3, obj.getIds(), false);
        ParcelWriter.finishObjectHeader(parcel, start);
    }
}
