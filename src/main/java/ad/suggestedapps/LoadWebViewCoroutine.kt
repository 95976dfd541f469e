/*
 * Before the wider view loads its web content, waits on a click gate keyed by placement and
 * session and releases the gate if the wait fails. The web view loads in either case.
 */
package ad.suggestedapps

import app.lambda.SessionKey
import app.model.AdClickGate
import app.ads2.InterstitialExitInterface
import com.appnext.suggestedappswider.AppnextSuggestedAppsWiderView

class LoadWebViewCoroutine(
    private val view: AppnextSuggestedAppsWiderView,
    private val config: InterstitialExitInterface
) {
    suspend fun load() {
        // Gate key: placement id followed by the session suffix.
        val gateTag =
            "${AppnextSuggestedAppsWiderView.placementId}_${SessionKey.value}"
        val success = AdClickGate.awaitGate(gateTag, 150)
        if (!success) {
            try {
                // Exceptions from the release are swallowed so that loadWebView still runs.
                AdClickGate.releaseGate(gateTag)
            } catch (_: Exception) {
            }
        }
        view.loadWebView(config)
    }
}
