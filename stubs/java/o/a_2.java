// Stand-in for androidx.browser's AuthTabCallback under the shortened name o.b_2 uses.
package o;

public abstract class a_2 {
}
