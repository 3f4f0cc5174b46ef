/*
 * Callback interface that receives an activity result together with the BkActivity passed as its
 * owner.
 */
package bk.activity.callbacks;

import android.content.Intent;

import com.dorrefen.bk.activity.BkActivity;

public interface ActivityResultListener {
    void onActivityResult(BkActivity owner, int requestCode, int resultCode, Intent data);
}
