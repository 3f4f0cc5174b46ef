// Stand-in for androidx.activity's ActivityResultCaller (what a host that starts activities for a result offers).
package androidx.activity.result;

import androidx.activity.result.contract.ActivityResultContract;

/**
 * Lacks androidx's overload that takes an ActivityResultRegistry.
 */
public interface ActivityResultCaller {
    <I, O> ActivityResultLauncher<I> registerForActivityResult(ActivityResultContract<I, O> contract, ActivityResultCallback<O> callback);
}
