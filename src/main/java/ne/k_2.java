/*
 * Declares const and lateinit flags, plus a nested accessor base type extending f_2.
 */
package ne;

public interface k_2 extends b_2 {

    public interface a_2 extends f_2 {
    }

    boolean isConst();

    boolean isLateinit();
}
