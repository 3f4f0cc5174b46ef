// Stand-in for kotlin.reflect.KAnnotatedElement under the shortened name the tree's ne.* copies use.
package ne;

public interface a_2 {
}
