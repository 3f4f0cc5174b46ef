/*
 * Adds a one-argument Function1 setter and a set(Object) method to the zero-argument getter type
 * l_2.
 */
package ne;

import kotlin.jvm.functions.Function1;

public interface h_2 extends l_2, k_2 {

    public interface a_2 extends g_2, Function1 {
    }

    h_2.a_2 getSetter();

    void set(Object obj);
}
