/*
 * Converts CredentialOption to and from a Parcel in the SafeParcel layout using six id-tagged
 * fields: type, credential retrieval data, candidate query data, request matcher, request type and
 * protocol type. createFromParcel gathers them by id in a switch, then builds the option after
 * checking the object's end. writeToParcel must keep the ids aligned with that switch.
 * GetCredentialRequestCreator reads lists of these options through CredentialOption.CREATOR.
 */
package com.google.android.gms.identitycredentials;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import safeparcel.ParcelWriter;

public final class CredentialOptionCreator implements Parcelable.Creator<CredentialOption> {
    @Override // android.os.Parcelable.Creator
    public final CredentialOption createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // The three string fields default to an empty string rather than null, so if ids 1, 5 or 6
        // are absent the constructor receives "" for them.
        String type = "";
        String requestType = "";
        String protocolType = "";
        Bundle credentialRetrievalData = null;
        Bundle candidateQueryData = null;
        // requestMatcher, unlike the other strings, starts as null, so a missing field 4 stays
        // null.
        String requestMatcher = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    type = SafeParcelReader.createString(parcel, header);
                    break;
                case 2:
                    // Ids 2 and 3 are both bundles, read by the same call; only the id tells
                    // retrieval data from candidate query data.
                    credentialRetrievalData = SafeParcelReader.createBundle(parcel, header);
                    break;
                case 3:
                    candidateQueryData = SafeParcelReader.createBundle(parcel, header);
                    break;
                case 4:
                    requestMatcher = SafeParcelReader.createString(parcel, header);
                    break;
                case 5:
                    requestType = SafeParcelReader.createString(parcel, header);
                    break;
                case 6:
                    protocolType = SafeParcelReader.createString(parcel, header);
                    break;
                default:
                    // Unknown ids, e.g. 7, are skipped by size, so the six known fields still
                    // parse.
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        // Constructor arguments follow field-id order 1 through 6.
        return new CredentialOption(type, credentialRetrievalData, candidateQueryData, requestMatcher, requestType, protocolType);
    }

    @Override // android.os.Parcelable.Creator
    public final CredentialOption[] newArray(int size) {
        return new CredentialOption[size];
    }

    static void writeToParcel(CredentialOption obj, Parcel parcel, int flags) {
        int start = ParcelWriter.beginObjectHeader(parcel);
        ParcelWriter.writeString(parcel, 1, obj.getType(), false);
        ParcelWriter.writeBundle(parcel, 2, obj.getCredentialRetrievalData(), false);
        ParcelWriter.writeBundle(parcel, 3, obj.getCandidateQueryData(), false);
        // Fields 4 to 6 are all strings; changing one id here without changing the switch would
        // land its value in the wrong argument.
        ParcelWriter.writeString(parcel, 4, obj.getRequestMatcher(), false);
        ParcelWriter.writeString(parcel, 5, obj.getRequestType(), false);
        ParcelWriter.writeString(parcel, 6, obj.getProtocolType(), false);
        ParcelWriter.finishObjectHeader(parcel, start);
    }
}
