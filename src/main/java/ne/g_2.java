/*
 * Extends f_2 without adding members; the nested setter types in h_2, i_2 and j_2 extend it.
 */
package ne;

public interface g_2 extends f_2 {
}
