/*
 * Adds a String name and a Kotlin KVariance value on top of d_2.
 */
package ne;

import kotlin.reflect.KVariance;

public interface p_2 extends d_2 {
    String getName();

    KVariance getVariance();
}
