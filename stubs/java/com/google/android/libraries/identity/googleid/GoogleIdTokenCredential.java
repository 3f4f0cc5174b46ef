// Stand-in for Google ID's token credential: read from a credential's data bundle (sign-in is not available here, so none arrives).
package com.google.android.libraries.identity.googleid;

import android.os.Bundle;

public class GoogleIdTokenCredential {
    public static final String TYPE_GOOGLE_ID_TOKEN_CREDENTIAL = "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL";
    private static final String KEY = "com.google.android.libraries.identity.googleid.BUNDLE_KEY_";

    private final String id;
    private final String idToken;
    private final String displayName;

    GoogleIdTokenCredential(String id, String idToken, String displayName) {
        this.id = id;
        this.idToken = idToken;
        this.displayName = displayName;
    }

    public static GoogleIdTokenCredential createFrom(Bundle data) throws GoogleIdTokenParsingException {
        String id = data == null ? null : data.getString(KEY + "ID");
        String idToken = data == null ? null : data.getString(KEY + "ID_TOKEN");
        if (id == null || idToken == null) {
            throw new GoogleIdTokenParsingException(new IllegalArgumentException("No id token in the credential data"));
        }
        // Reads only the id, the token and the display name. The Google ID library's credential
        // also carries the given and family names, the picture and the phone number.
        return new GoogleIdTokenCredential(id, idToken, data.getString(KEY + "DISPLAY_NAME"));
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String e() {
        return id;
    }
}
