/*
 * Converts CreateCredentialRequest to and from a Parcel in the SafeParcel layout using six
 * id-tagged fields: the type string, two bundles (credential data and candidate query data), the
 * origin, the request JSON and a ResultReceiver. createFromParcel collects each value into a local
 * keyed by field id, then builds the request once the object's end is reached. writeToParcel must
 * keep the same ids, because the reader matches values only by id.
 */
package com.google.android.gms.identitycredentials;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.ResultReceiver;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import safeparcel.ParcelWriter;

public final class CreateCredentialRequestCreator implements Parcelable.Creator<CreateCredentialRequest> {
    @Override
    public final CreateCredentialRequest createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String type = null;
        Bundle credentialData = null;
        // Both bundles use the same reader call, so only the ids 2 and 3 keep credential data and
        // candidate query data apart.
        Bundle candidateQueryData = null;
        String origin = null;
        String requestJson = null;
        ResultReceiver resultReceiver = null;
        // Each pass reads one field header and then consumes exactly that field's bytes, which
        // moves dataPosition toward end.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    type = SafeParcelReader.createString(parcel, header);
                    break;
                case 2:
                    credentialData = SafeParcelReader.createBundle(parcel, header);
                    break;
                case 3:
                    candidateQueryData = SafeParcelReader.createBundle(parcel, header);
                    break;
                case 4:
                    origin = SafeParcelReader.createString(parcel, header);
                    break;
                case 5:
                    requestJson = SafeParcelReader.createString(parcel, header);
                    break;
                case 6:
                    // The ResultReceiver is rebuilt through its CREATOR and is the only nested
                    // parcelable here; on the write side it alone gets the flags.
                    resultReceiver = (ResultReceiver) SafeParcelReader.createParcelable(parcel, header, ResultReceiver.CREATOR);
                    break;
                default:
                    // Skipping by the header's size lets a parcel carrying extra ids still parse
                    // its known fields.
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        // Any field not present stays null; the constructor gets values in id order 1 to 6.
        return new CreateCredentialRequest(type, credentialData, candidateQueryData, origin, requestJson, resultReceiver);
    }

    @Override
    public final CreateCredentialRequest[] newArray(int size) {
        return new CreateCredentialRequest[size];
    }

    /**
     * Fields are written in ascending id order, although the reader does not depend on that order.
     */
    static void writeToParcel(CreateCredentialRequest createCredentialRequest, Parcel parcel, int flags) {
        int start = ParcelWriter.beginObjectHeader(parcel);
        ParcelWriter.writeString(parcel, 1, createCredentialRequest.getType(), false);
        ParcelWriter.writeBundle(parcel, 2, createCredentialRequest.getCredentialData(), false);
        ParcelWriter.writeBundle(parcel, 3, createCredentialRequest.getCandidateQueryData(), false);
        ParcelWriter.writeString(parcel, 4, createCredentialRequest.getOrigin(), false);
        ParcelWriter.writeString(parcel, 5, createCredentialRequest.getRequestJson(), false);
        ParcelWriter.writeParcelable(parcel, 6, createCredentialRequest.getResultReceiver(), flags, false);
        ParcelWriter.finishObjectHeader(parcel, start);
    }
}
