/*
 * Adds external, infix, inline, operator and suspend flags to a Kotlin Function.
 */
package ne;

import kotlin.Function;

public interface f_2 extends b_2, Function {
    boolean isExternal();

    boolean isInfix();

    boolean isInline();

    boolean isOperator();

    @Override
    boolean isSuspend();
}
