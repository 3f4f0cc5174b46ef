/*
 * Adds a two-argument Function2 setter type to the one-argument getter type m_2.
 */
package ne;

import kotlin.jvm.functions.Function2;

public interface i_2 extends m_2, k_2 {

    public interface a_2 extends g_2, Function2 {
    }

    i_2.a_2 getSetter();
}
