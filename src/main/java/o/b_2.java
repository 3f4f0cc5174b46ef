/*
 * Holds an auth-tab callback and a PendingIntent, at least one of them non-null, and defines the
 * token's identity from them. Equality and hashing use the PendingIntent when there is one; only
 * when neither token has one do they compare the callback's binder.
 */
package o;

import android.app.PendingIntent;
import android.os.IBinder;
import android.os.IInterface;
import android.support.customtabs.IAuthTabCallback;

public final class b_2 {
    private final IAuthTabCallback a;
    private final PendingIntent b;
    private final a_2 c;

    public b_2(IAuthTabCallback callback, PendingIntent pendingIntent) {
        // A token with neither part is rejected, because equals and hashCode need at least one
        // part to compare.
        boolean missingBoth = true;
        if (callback != null || pendingIntent != null) {
            missingBoth = false;
        }
        if (missingBoth) {
            throw new IllegalStateException("AuthTabSessionToken must have either a session id or a callback (or both).");
        }
        this.a = callback;
        this.b = pendingIntent;
        this.c = callback == null ? null : new a_2() {
        };
    }

    /**
     * Unlike a(), this throws when there is no callback; equals and hashCode call it only when the
     * PendingIntent is null, and the constructor then guarantees a callback.
     */
    private IBinder b() {
        IInterface callback = this.a;
        if (callback != null) {
            return callback.asBinder();
        }
        throw new IllegalStateException("AuthTabSessionToken must have valid binder or pending session");
    }

    public IBinder a() {
        IInterface callback = this.a;
        if (callback == null) {
            return null;
        }
        return callback.asBinder();
    }

    public PendingIntent c() {
        return this.b;
    }

    @Override
    public boolean equals(Object other) {
        b_2 that;
        if (!(other instanceof b_2)) {
            return false;
        }
        that = (b_2) other;
        PendingIntent otherPi = that.c();
        // Two tokens differ when only one of them holds a PendingIntent, so a PendingIntent token
        // never equals a callback-only token.
        if ((this.b == null) != (otherPi == null)) {
            return false;
        }
        if (this.b != null) {
            return this.b.equals(otherPi);
        }
        return b().equals(that.b());
    }

    @Override
    public int hashCode() {
        if (this.b != null) {
            return this.b.hashCode();
        }
        return b().hashCode();
    }
}
