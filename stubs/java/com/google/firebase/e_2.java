// Stand-in for Firebase's app object (FirebaseApp): no Firebase app is set up here, and data collection is off.
package com.google.firebase;

public class e_2 {
    public boolean t() {
        return false;
    }

    public boolean s() {
        return false;
    }
}
