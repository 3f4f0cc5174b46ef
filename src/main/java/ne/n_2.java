/*
 * Callable with two arguments; getDelegate takes both, and the getter is Function2-typed.
 */
package ne;

import kotlin.jvm.functions.Function2;

public interface n_2 extends k_2, Function2 {

    public interface a_2 extends k_2.a_2, Function2 {
    }

    Object getDelegate(Object obj, Object obj2);

    n_2.a_2 getGetter();
}
