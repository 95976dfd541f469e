/*
 * Waits on this placement's click gate with a limit of 150 and releases the gate if the wait
 * fails. The owner's web view is then loaded in either case.
 */
package ad.banner

import app.model.AdClickGate
import com.appnext.nexdk.callbacks.AdCallbacks

class WebViewInitCoroutine(
    private val placementId:String,
    private val owner: CustomBannerView,
    private val callbacks: AdCallbacks
) {
    suspend fun load() {
        val success = AdClickGate.awaitGate(placementId, 150)
        if (!success) {
            try {
                // Release errors are swallowed so that loadWebView is still reached.
                AdClickGate.releaseGate(placementId)
            } catch (_: Exception) {
            }
        }
        owner.loadWebView(callbacks)
    }
}
