/*
 * Narrows the full ad callback set to the two rewarded-ad load outcomes, success and error, which
 * reach the wrapped callback only when it is non-null.
 */
package ads.rewarded

import com.appnext.adunits.rewardedads.RewardedAdLoadCallback
import com.appnext.core.AppnextError
import com.appnext.nexdk.callbacks.AdCallbacks

/** AdCallbacks that forwards only the load results to the rewarded ad load callback. */
internal class LoadCallbackAdapter(
    private val callback: RewardedAdLoadCallback?,
) : AdCallbacks {
    /**
     * Empty, like the click, view-error and impression handlers.
     */
    override fun onViewLoadedSuccessfully() {
    }

    override fun onAdClicked(packageName: String) {
    }

    override fun onAdsLoadedSuccessfully() {
        callback?.onRewardedAdLoaded()
    }

    override fun onViewError(error: AppnextError) {
    }

    override fun onAdsLoadedError(error: AppnextError) {
        callback?.onRewardedAdLoadError(error)
    }

    override fun onAdImpressionReceived(packageName: String) {
    }
}
