// Stand-in for androidx.browser's IAuthTabCallback binder interface (android.support.customtabs).
package android.support.customtabs;

import android.os.IInterface;

/**
 * No methods or nested Stub here, unlike the AIDL-generated interface.
 */
public interface IAuthTabCallback extends IInterface {
}
