/*
 * Returns a raw argument list and a classifier of type d_2.
 */
package ne;

import java.util.List;

public interface o_2 extends a_2 {
    List getArguments();

    d_2 getClassifier();
}
