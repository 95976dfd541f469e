package app.ads2

import android.view.ViewGroup
import app.debug.AppLogger
import app.lambda.InterstitialType
import app.model.AdClickGate
import app.webview.AdWebView
import com.appnext.adunits.interstitial.InterstitialAdActivity
import com.appnext.core.AppnextError
import com.appnext.nexdk.callbacks.AdCallbacks

/**
 * Creates and attaches an [AdWebView] to the activity container.
 *
 * @param activity owning [InterstitialAdActivity]
 * @param callbacks ad event listener
 */
class AdViewCreator (
    private val activity: InterstitialAdActivity,
    private val callbacks: AdCallbacks,

) {



    /**
     * Builds the ad web view and attaches it to the container.
     *
     * Waits on [AdClickGate] for the activity's ad type first and clears it when
     * the wait does not succeed.
     */
    suspend fun createWebView() {
        // Waits on the ad type's gate with a limit of 150. False means the wait did not succeed.
        val gateObtained = AdClickGate.awaitGate(activity.adType, 150)
        if (!gateObtained) {
            try {
                // A failed clear is ignored, so the view is still built.
                AdClickGate.releaseGate(activity.adType)
            } catch (e: Exception) {
            }
        }
        try {
            // Any previous web view is detached and destroyed first, so the container holds one ad
            // view at most.
            activity.webView?.run {
                (this@AdViewCreator.activity.container)?.removeView(this)
                destroy()
            }
            val layoutParams =
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
                )
            val customWebView = AdWebView(
                this@AdViewCreator.activity,
                callbacks,
                activity,
                null,
                null
            )
            customWebView.setLayoutParams(layoutParams)
            customWebView.setAdUnitType(InterstitialType.INSTANCE)
            // toInt throws on a non-numeric ad unit id, and the catch below then skips the rest of
            // the setup and reports INTERNAL_ERROR, which closes the ad.
            customWebView.setAdUnitId(InterstitialType.INSTANCE.adUnitId.toInt())
            customWebView.setPlacementId(this@AdViewCreator.activity.placementId)
            customWebView.setMargins(0, 0, 0, 0)
            // The view is stored before addView, so the added and shown view is this instance.
            this@AdViewCreator.activity.webView = customWebView
            AppLogger.debug("TEST", "addView(customWebView)")
            this@AdViewCreator.activity.container?.addView(this@AdViewCreator.activity.webView)
            this@AdViewCreator.activity.webView?.show()

        } catch (e: Throwable) {
            callbacks.onViewError(AppnextError.INTERNAL_ERROR)
        }
    }
}
