// Stand-in for androidx Fragment: the platform android.app.Fragment.
package androidx.fragment.app;

/**
 * This Fragment extends the platform Fragment, which the library's Fragment does not.
 */
public class Fragment extends android.app.Fragment {
}
