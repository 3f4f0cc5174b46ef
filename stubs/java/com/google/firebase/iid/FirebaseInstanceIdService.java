// Stand-in for Firebase's token-refresh service (push is not available here): binds nothing, and a() is the token-refresh hook.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void a() {
    }
}
