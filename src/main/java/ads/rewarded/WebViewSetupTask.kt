package ads.rewarded

import android.view.ViewGroup
import app.debug.AppLogger
import app.lambda.FullScreenVideoUnitType
import app.lambda.RewardedUnitType
import app.model.AdClickGate
import app.webview.AdWebView
import com.appnext.adunits.rewardedads.RewardedAdActivity
import com.appnext.core.AppnextError
import com.appnext.nexdk.callbacks.AdCallbacks

/** Waits on [AdClickGate] for the current ad unit type, then replaces the activity's web view
 *  with a newly configured one. */
internal class WebViewSetupTask(
    private val activity: RewardedAdActivity,
    private val callbacks: AdCallbacks,
) {
    /**
     * Only rewarded and full-screen video get their own label. Every other unit type shares
     * "default".
     */
    suspend fun run() {
        val adUnitLabel =
            when (activity.adUnitType) {
                RewardedUnitType -> "rewarded"
                FullScreenVideoUnitType -> "fullScreenVideo"
                else -> "default"
            }
        // Waits on the gate for this label, passing 150. On a false result the gate is released,
        // and an exception while releasing does not stop the web view setup.
        val gateObtained = AdClickGate.awaitGate(adUnitLabel, 150)
        if (!gateObtained) {
            try {
                AdClickGate.releaseGate(adUnitLabel)
            } catch (e: Exception) {
            }
        }
        try {
            // The old view is detached and destroyed before its replacement is built, so the
            // container never holds two ad web views.
            activity.webView?.let { existing ->
                activity.container?.removeView(existing)
                existing.destroy()
            }
            // Only the activity slot matching the unit type receives the activity. The
            // interstitial slot is always null.
            activity.webView =
                AdWebView(
                    context = activity,
                    callbacks = callbacks,
                    interstitialAdActivity = null,
                    rewardedAdActivity =
                        if (activity.adUnitType == RewardedUnitType) activity else null,
                    fullScreenActivity =
                        if (activity.adUnitType == FullScreenVideoUnitType) activity else null,
                ).apply {
                    layoutParams =
                        ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT,
                        )
                    setAdUnitType(activity.adUnitType)
                    // adUnitId is a String. A non-numeric value makes toInt throw, so the
                    // new view is never added and the catch reports INTERNAL_ERROR.
                    setAdUnitId(activity.adUnitType.adUnitId.toInt())
                    setPlacementId(activity.placementId)
                    setMargins(0, 0, 0, 0)
                }
            AppLogger.debug("TEST", "addView(customWebView)")
            activity.container?.addView(activity.webView)
            activity.webView?.show()
        } catch (t: Throwable) {
            callbacks.onViewError(AppnextError.INTERNAL_ERROR)
        }
    }
}
