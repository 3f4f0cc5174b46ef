// Stand-in for kotlin.reflect.KCallable under the shortened name the tree's ne.* copies use.
package ne;

public interface b_2 extends a_2 {
    boolean isSuspend();
}
