/*
 * Adds a three-argument Function3 setter type to the two-argument getter type n_2.
 */
package ne;

public interface j_2 extends n_2, k_2 {

    public interface a_2 extends g_2, kotlin.jvm.functions.Function3 {
    }

    j_2.a_2 getSetter();
}
