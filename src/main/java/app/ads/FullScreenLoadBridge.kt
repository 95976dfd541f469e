/*
 * Adapts the SDK's ad callbacks to a full-screen video load callback, forwarding only load success
 * and load failure.
 */
package app.ads

import com.appnext.adunits.fullscreenads.FullScreenVideoLoadCallback
import com.appnext.core.AppnextError
import com.appnext.nexdk.callbacks.AdCallbacks

class FullScreenLoadBridge(private val callback: FullScreenVideoLoadCallback?) : AdCallbacks {
    /**
     * Impression, click and view events are dropped here.
     */
    override fun onAdImpressionReceived(packageName: String) {}
    override fun onAdClicked(packageName: String) {}
    override fun onViewError(error: AppnextError) {}
    override fun onViewLoadedSuccessfully() {}

    override fun onAdsLoadedSuccessfully() {
        // With a null callback, both forwards do nothing.
        callback?.onFullScreenVideoLoaded()
    }

    override fun onAdsLoadedError(error: AppnextError) {
        callback?.onFullScreenVideoLoadError(error)
    }
}
