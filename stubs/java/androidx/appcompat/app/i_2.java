// Stand-in for an R8-made helper that sits in androidx.appcompat.app: called on a value whose result is dropped, it does nothing.
package androidx.appcompat.app;

public final class i_2 {
    private i_2() {
    }

    public static void a(Object value) {
    }
}
