/*
 * Adds qualified and simple name accessors and a hashCode declaration to three parent interfaces.
 */
package ne;

public interface c_2 extends e_2, a_2, d_2 {
    String getQualifiedName();

    String getSimpleName();

    @Override
    int hashCode();
}
