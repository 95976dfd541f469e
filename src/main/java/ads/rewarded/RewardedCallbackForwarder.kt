/*
 * Routes ad events to the activity's own callbacks. It casts them to the rewarded or the
 * full-screen video interface, according to the activity's ad unit type. An event is dropped when
 * the type is neither of these, or when the cast fails. A view error also closes the ad.
 */
package ads.rewarded

import app.lambda.FullScreenVideoUnitType
import app.lambda.RewardedUnitType
import com.appnext.adunits.fullscreenads.FullScreenVideoCallbacks
import com.appnext.adunits.rewardedads.RewardedAdActivity
import com.appnext.adunits.rewardedads.RewardedAdCallbacks
import com.appnext.core.AppnextError
import com.appnext.nexdk.callbacks.AdCallbacks

internal class RewardedCallbackForwarder(
    private val activity: RewardedAdActivity,
) : AdCallbacks {
    override fun onAdClicked(packageName: String) {
        // adUnitType is read on each call, so the route follows whatever type the activity holds
        // at that moment.
        when (activity.adUnitType) {
            RewardedUnitType ->
                (activity.callbacks as? RewardedAdCallbacks)?.onAdClicked(packageName)

            FullScreenVideoUnitType ->
                (activity.callbacks as? FullScreenVideoCallbacks)?.onAdClicked(packageName)

            else -> Unit
        }
    }

    /**
     * A successful view load is reported to the activity's callbacks as the ad being shown.
     */
    override fun onViewLoadedSuccessfully() {
        when (activity.adUnitType) {
            RewardedUnitType ->
                (activity.callbacks as? RewardedAdCallbacks)?.onAdShown()

            FullScreenVideoUnitType ->
                (activity.callbacks as? FullScreenVideoCallbacks)?.onAdShown()

            else -> Unit
        }
    }

    /**
     * Load success and impressions are not forwarded.
     */
    override fun onAdsLoadedSuccessfully() {
    }

    override fun onAdsLoadedError(error: AppnextError) {
        when (activity.adUnitType) {
            RewardedUnitType ->
                (activity.callbacks as? RewardedAdCallbacks)?.onAdError(error)

            FullScreenVideoUnitType ->
                (activity.callbacks as? FullScreenVideoCallbacks)?.onAdError(error)

            else -> Unit
        }
    }

    override fun onAdImpressionReceived(packageName: String) {
    }

    /**
     * View errors and load errors both end in the same onAdError.
     */
    override fun onViewError(error: AppnextError) {
        when (activity.adUnitType) {
            RewardedUnitType ->
                (activity.callbacks as? RewardedAdCallbacks)?.onAdError(error)

            FullScreenVideoUnitType ->
                (activity.callbacks as? FullScreenVideoCallbacks)?.onAdError(error)

            else -> Unit
        }
        // Runs after the error is reported, even when no callback received it. false is passed to
        // closeAd.
        activity.closeAd(false)
    }
}
