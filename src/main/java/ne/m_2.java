/*
 * Callable with one argument; get and getDelegate each take that argument, and the getter is
 * Function1-typed.
 */
package ne;

import kotlin.jvm.functions.Function1;

public interface m_2 extends k_2, Function1 {

    public interface a_2 extends k_2.a_2, Function1 {
    }

    Object get(Object obj);

    Object getDelegate(Object obj);

    m_2.a_2 getGetter();
}
