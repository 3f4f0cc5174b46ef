/*
 * Callable with no arguments; exposes a delegate and a Function0-typed getter.
 */
package ne;

import kotlin.jvm.functions.Function0;

public interface l_2 extends k_2, Function0 {

    public interface a_2 extends k_2.a_2, Function0 {
    }

    Object getDelegate();

    l_2.a_2 getGetter();
}
