package app.ads2

import com.appnext.adunits.interstitial.InterstitialAdActivity
import com.appnext.core.AppnextError
import com.appnext.nexdk.callbacks.AdCallbacks

/**
 * AdCallbacks implementation bound to an [InterstitialAdActivity].
 * Forwards view events to the activity's [InterstitialAdCallbacks].
 *
 * @param activity the owning activity instance
 */
class ActivityAdCallbacks(val activity: InterstitialAdActivity) : AdCallbacks {

    /**
     * A successful view load is the event that reports the ad as shown to the activity's
     * callbacks.
     */
    override fun onViewLoadedSuccessfully() {
        activity.callbacks?.onAdShown()
    }

    override fun onAdClicked(packageName: String) {
        activity.callbacks?.onAdClicked(packageName)
    }

    override fun onAdImpressionReceived(packageName: String) {
        // No-op
    }

    override fun onViewError(error: AppnextError) {
        activity.callbacks?.onAdError(error)
        // The error reaches the callbacks before the activity closes itself with false.
        activity.closeAd(false)
    }

    override fun onAdsLoadedSuccessfully() {
        // No-op
    }

    /**
     * List load errors only reach the callbacks, and the activity stays open.
     */
    override fun onAdsLoadedError(error: AppnextError) {
        activity.callbacks?.onAdError(error)
    }
}
