// Stand-in for kotlin.reflect.KDeclarationContainer under the shortened name the tree's ne.* copies use.
package ne;

public interface e_2 {
}
