// Stand-in for kotlin.reflect.KClassifier under the shortened name the tree's ne.* copies use.
package ne;

public interface d_2 {
}
