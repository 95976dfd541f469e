package app.ads2

import com.appnext.adunits.interstitial.InterstitialLoadCallback
import com.appnext.core.AppnextError
import com.appnext.nexdk.callbacks.AdCallbacks

/**
 * Internal adapter that bridges [AdCallbacks] to [InterstitialLoadCallback].
 *
 * @param callback external loading callback provided by the integrator
 */
class LoadCallbackAdapter(val callback: InterstitialLoadCallback?) : AdCallbacks {


    /**
     * View events are ignored. Only list-load results reach the integrator callback.
     */
    override fun onViewLoadedSuccessfully() {

    }

    override fun onAdClicked(packageName: String) {

    }

    override fun onAdImpressionReceived(packageName: String) {

    }

    override fun onViewError(error: AppnextError) {

    }

    /**
     * Called when the ads list is loaded successfully.
     */
    override fun onAdsLoadedSuccessfully() {
        // With a null callback, load results are dropped.
        callback?.onInterstitialLoaded()
    }

    /**
     * Called when the ads list fails to load.
     *
     * @param error populated [AppnextError] describing the failure
     */
    override fun onAdsLoadedError(error: AppnextError) {
        callback?.onInterstitialLoadError(error)
    }
}
