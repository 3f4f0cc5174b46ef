/*
 * Gives callers a MobileAds instance, backed by MobileAdsImpl, built from a context.
 */
package consent.provider

import android.content.Context
import impl.MobileAdsImpl

object ConsentFactory {
    /**
     * JvmStatic lets Java code call ConsentFactory.create without INSTANCE.
     */
    @JvmStatic
    fun create(context: Context): MobileAds = MobileAdsImpl(context)
}
