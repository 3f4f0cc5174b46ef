package com.google.android.gms.identitycredentials;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.ArrayList;

import safeparcel.ParcelWriter;

/**
 * Converts ClearRegistryRequest.ClearTypedRegistryOption to and from a Parcel in the SafeParcel
 * layout. writeToParcel writes four id-tagged fields, and createFromParcel matches them back by
 * id: 1 clearAll, 2 type, 3 clearAllOfType, 4 ids. The two booleans are told apart only by id, so
 * swapping ids 1 and 3 on one side alone would silently exchange their meanings.
 */
public final class ClearTypedRegistryOptionCreator implements Parcelable.Creator<ClearRegistryRequest.ClearTypedRegistryOption> {
    @Override
    public final ClearRegistryRequest.ClearTypedRegistryOption createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String type = null;
        boolean clearAll = false;
        boolean clearAllOfType = false;
        ArrayList ids = null;
        // Any id other than 1 to 4, e.g. 5, is skipped using the size in its header, so later
        // known fields still parse. If an id repeats, the last value read wins.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId == 1) {
                clearAll = SafeParcelReader.readBoolean(parcel, header);
            } else if (fieldId == 2) {
                type = SafeParcelReader.createString(parcel, header);
            } else if (fieldId == 3) {
                clearAllOfType = SafeParcelReader.readBoolean(parcel, header);
            } else if (fieldId != 4) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                ids = SafeParcelReader.createStringList(parcel, header);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        // The constructor takes the values in field-id order; absent booleans arrive as false, and
        // absent type and ids as null.
        return new ClearRegistryRequest.ClearTypedRegistryOption(clearAll, type, clearAllOfType, ids);
    }

    @Override
    public final ClearRegistryRequest.ClearTypedRegistryOption[] newArray(int size) {
        return new ClearRegistryRequest.ClearTypedRegistryOption[size];
    }

    static void writeToParcel(ClearRegistryRequest.ClearTypedRegistryOption obj, Parcel parcel, int flags) {
        int start = ParcelWriter.beginObjectHeader(parcel);
        ParcelWriter.writeBoolean(parcel, 1, obj.isClearAll());
        ParcelWriter.writeString(parcel, 2, obj.getType(), false);
        ParcelWriter.writeBoolean(parcel, 3, obj.isClearAllOfType());
        // The ids go last as field 4, which must match the branch that calls createStringList in
        // createFromParcel.
        ParcelWriter.writeStringList(parcel, 4, obj.getIds(), false);
        ParcelWriter.finishObjectHeader(parcel, start);
    }
}
